package obnotia.administration.editors.pdfexport;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Builds a standalone TrueType font holding only the outlines of the used glyphs. Glyph ids stay
 * unchanged: the outlines of unused glyphs are left empty, glyph 0 and the parts of composite
 * glyphs are always kept. The tables a font needs on its own are copied, loca and glyf are
 * rebuilt, post is reduced to its version 3 header and every checksum is computed again.
 */
public class FontSubSet {
	/**
	 * The tables copied into the subset; layout tables and signatures are left out.
	 */
	static final String[] KEPT_TABLES = { "OS/2", "cmap", "cvt ", "fpgm", "gasp", "glyf", "head", "hhea", "hmtx", "loca", "maxp", "name", "post", "prep" };

	File fontFile;
	HashMap glyphsUsed;
	int directoryOffset;
	/**
	 * Table tag to {offset, length} in the font file.
	 */
	HashMap tableDirectory = new HashMap();

	/**
	 * directoryOffset is where the offset table starts in the file; it is read as given, so a
	 * collection member is chosen by passing its own offset.
	 */
	public FontSubSet(File fontFile, HashMap glyphsUsed, int directoryOffset) {
		this.fontFile = fontFile;
		this.glyphsUsed = glyphsUsed;
		this.directoryOffset = directoryOffset;
	}

	public byte[] createSubset() throws IOException {
		RandomAccessFile rf = new RandomAccessFile(fontFile, "r");
		try {
			// numTables sits four bytes into the offset table, and the 16-byte table records start
			// at byte 12.
			rf.seek(directoryOffset + 4);
			int numTables = rf.readUnsignedShort();
			rf.seek(directoryOffset + 12);
			for (int i = 0; i < numTables; i++) {
				byte[] tag = new byte[4];
				rf.readFully(tag);
				// The stored checksum is skipped, since every checksum is computed again on write.
				rf.readInt();
				tableDirectory.put(new String(tag, "ISO-8859-1"), new int[] { rf.readInt(), rf.readInt() });
			}
			if (tableDirectory.get("glyf") == null || tableDirectory.get("loca") == null || tableDirectory.get("head") == null)
				throw new IOException(fontFile + " has no TrueType outlines.");

			byte[] head = readTable(rf, "head");
			// indexToLocFormat sits at head byte 50. A value of 0 means loca holds halved 16-bit
			// offsets, so a stored 0x0010 is byte 32.
			boolean shortLoca = ((head[50] << 8) | (head[51] & 0xff)) == 0;
			byte[] maxp = readTable(rf, "maxp");
			int numGlyphs = ((maxp[4] & 0xff) << 8) | (maxp[5] & 0xff);
			byte[] oldLoca = readTable(rf, "loca");
			// loca has one entry more than there are glyphs; the last one marks the end of the
			// final outline.
			int[] locations = new int[numGlyphs + 1];
			for (int i = 0; i <= numGlyphs; i++)
				locations[i] = shortLoca ? (readUShort(oldLoca, i * 2) * 2) : readInt(oldLoca, i * 4);
			byte[] oldGlyf = readTable(rf, "glyf");

			// glyph 0 and the used glyphs, then every part of the composite glyphs among them
			TreeSet kept = new TreeSet();
			kept.add(new Integer(0));
			for (Iterator it = glyphsUsed.keySet().iterator(); it.hasNext();) {
				int glyph = ((Integer) it.next()).intValue();
				if (glyph >= 0 && glyph < numGlyphs)
					kept.add(new Integer(glyph));
			}
			LinkedList toScan = new LinkedList(kept);
			while (!toScan.isEmpty()) {
				int glyph = ((Integer) toScan.removeFirst()).intValue();
				int start = locations[glyph];
				// Outlines shorter than the 10-byte header are empty, and a non-negative contour
				// count marks a simple glyph with no parts.
				if (locations[glyph + 1] - start < 10 || (short) readUShort(oldGlyf, start) >= 0)
					continue;
				int p = start + 10;
				while (true) {
					int flags = readUShort(oldGlyf, p);
					Integer component = new Integer(readUShort(oldGlyf, p + 2));
					// Ids at or beyond numGlyphs are ignored. add returns false for a glyph
					// already kept, so each glyph is scanned once even where parts refer to each
					// other.
					if (component.intValue() < numGlyphs && kept.add(component))
						toScan.add(component);
					// Past the flags and glyph index come two word or two byte arguments, then
					// one, two or four F2Dot14 scale values. Bit 0x0020 says another component
					// follows.
					p += 4 + ((flags & 0x0001) != 0 ? 4 : 2);
					if ((flags & 0x0008) != 0)
						p += 2;
					else if ((flags & 0x0040) != 0)
						p += 4;
					else if ((flags & 0x0080) != 0)
						p += 8;
					if ((flags & 0x0020) == 0)
						break;
				}
			}

			// new glyf and loca: kept outlines copied, each padded to four bytes
			ByteArrayOutputStream glyf = new ByteArrayOutputStream();
			int[] newLocations = new int[numGlyphs + 1];
			for (int i = 0; i < numGlyphs; i++) {
				newLocations[i] = glyf.size();
				// An unkept glyph gets the same start as the next one, so its outline is empty but
				// its id still holds.
				if (kept.contains(new Integer(i))) {
					glyf.write(oldGlyf, locations[i], locations[i + 1] - locations[i]);
					// Four-byte padding also keeps every offset even, which the halved short loca
					// entries need.
					while (glyf.size() % 4 != 0)
						glyf.write(0);
				}
			}
			newLocations[numGlyphs] = glyf.size();
			ByteArrayOutputStream loca = new ByteArrayOutputStream();
			DataOutputStream locaOut = new DataOutputStream(loca);
			for (int i = 0; i <= numGlyphs; i++) {
				if (shortLoca)
					locaOut.writeShort(newLocations[i] / 2);
				else
					locaOut.writeInt(newLocations[i]);
			}

			// TreeMap orders tags in String order, which is the sorted tag order the table records
			// must follow.
			TreeMap tables = new TreeMap();
			for (int i = 0; i < KEPT_TABLES.length; i++) {
				if (tableDirectory.get(KEPT_TABLES[i]) != null)
					tables.put(KEPT_TABLES[i], readTable(rf, KEPT_TABLES[i]));
			}
			tables.put("glyf", glyf.toByteArray());
			tables.put("loca", loca.toByteArray());
			byte[] post = (byte[]) tables.get("post");
			// Version 3 drops the glyph names; the 32-byte header keeps the italic angle,
			// underline and fixed-pitch values.
			if (post != null && post.length >= 32) {
				byte[] header = new byte[32];
				System.arraycopy(post, 0, header, 0, 32);
				header[0] = 0;
				header[1] = 3;
				header[2] = 0;
				header[3] = 0;
				tables.put("post", header);
			}
			// checkSumAdjustment must be zero while the checksums are summed; writeFont fills it
			// in last.
			head[8] = head[9] = head[10] = head[11] = 0;
			tables.put("head", head);
			return writeFont(tables);
		} finally {
			rf.close();
		}
	}

	/**
	 * Writes the offset table, the table records in tag order and the four-byte aligned tables,
	 * then stores the whole-font checksum adjustment in head.
	 */
	byte[] writeFont(TreeMap tables) throws IOException {
		int numTables = tables.size();
		int entrySelector = 0;
		// entrySelector is the floor of log2 numTables: 14 tables give 3, searchRange 128 and
		// rangeShift 96.
		while ((1 << (entrySelector + 1)) <= numTables)
			entrySelector++;
		int searchRange = (1 << entrySelector) * 16;

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0x00010000);
		out.writeShort(numTables);
		out.writeShort(searchRange);
		out.writeShort(entrySelector);
		out.writeShort(numTables * 16 - searchRange);
		int offset = 12 + numTables * 16;
		int headOffset = 0;
		for (Iterator it = tables.keySet().iterator(); it.hasNext();) {
			String tag = (String) it.next();
			byte[] data = (byte[]) tables.get(tag);
			if (tag.equals("head"))
				headOffset = offset;
			out.write(tag.getBytes("ISO-8859-1"));
			out.writeInt(checksum(data, 0, data.length));
			out.writeInt(offset);
			out.writeInt(data.length);
			// Offsets advance by the padded length, matching the zero padding written after each
			// table.
			offset += (data.length + 3) & ~3;
		}
		for (Iterator it = tables.values().iterator(); it.hasNext();) {
			byte[] data = (byte[]) it.next();
			out.write(data);
			for (int i = data.length; i % 4 != 0; i++)
				out.write(0);
		}
		byte[] font = bytes.toByteArray();
		// int arithmetic wraps, giving the value that makes the whole-font sum equal 0xB1B0AFBA.
		int adjustment = 0xB1B0AFBA - checksum(font, 0, font.length);
		font[headOffset + 8] = (byte) (adjustment >>> 24);
		font[headOffset + 9] = (byte) (adjustment >>> 16);
		font[headOffset + 10] = (byte) (adjustment >>> 8);
		font[headOffset + 11] = (byte) adjustment;
		return font;
	}

	byte[] readTable(RandomAccessFile rf, String tag) throws IOException {
		int[] location = (int[]) tableDirectory.get(tag);
		byte[] data = new byte[location[1]];
		rf.seek(location[0]);
		rf.readFully(data);
		return data;
	}

	/**
	 * The sum of the big-endian 32-bit words of the data, the last word padded with zeros.
	 */
	static int checksum(byte[] data, int start, int length) {
		int sum = 0;
		for (int i = 0; i < length; i += 4) {
			int word = 0;
			for (int j = 0; j < 4; j++)
				word = (word << 8) | (i + j < length ? (data[start + i + j] & 0xff) : 0);
			sum += word;
		}
		return sum;
	}

	static int readUShort(byte[] data, int p) {
		return ((data[p] & 0xff) << 8) | (data[p + 1] & 0xff);
	}

	static int readInt(byte[] data, int p) {
		return (readUShort(data, p) << 16) | readUShort(data, p + 2);
	}
}
