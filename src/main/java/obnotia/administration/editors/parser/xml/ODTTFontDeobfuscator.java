package obnotia.administration.editors.parser.xml;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import obnotia.administration.editors.pdfexport.PDFExportSystem;

public class ODTTFontDeobfuscator
{ 

	/** Returns all bytes from an inputstream as a byte[]. */
	public static byte[] getFontBytes(InputStream is)
	throws FileNotFoundException, IOException
	{
	    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	    int nRead;
	    byte[] data = new byte[1024];

	    // An empty stream yields an empty array.
	    while ((nRead = is.read(data, 0, data.length)) != -1) {
	      buffer.write(data, 0, nRead);
	    }

	    buffer.flush();

	    return buffer.toByteArray();
	}

	/** Returns all bytes from a .ttf file as a byte[]. Better use the method getFontBytes(InputStream). */
	public static byte[] getFontBytes(String fontFilename)
	throws FileNotFoundException, IOException
	{
	    FileInputStream is = new FileInputStream(fontFilename);

	    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	    int nRead;
	    byte[] data = new byte[1024];

	    try {
	      while ((nRead = is.read(data, 0, data.length)) != -1) {
	        buffer.write(data, 0, nRead);
	      }
	    } finally {
	      is.close();
	    }

	    buffer.flush();

	    return buffer.toByteArray();
	}
	
	static int tempFontCount = 0;

	/** Decoding the original font bytes from the inputstream and the GUID decoded from the fontPartName. It will decode 
	 * the font and then install the font in an internal font mapping. */
	public static void decodeFontAndInstallFont(InputStream is, String guid)
	throws FileNotFoundException, IOException
	{
		// remove all ocurrences of '-'
		// remove the LRB and RRB
		String guidNormalized = replaceAll(guid, "-", "");
		// Dashes and braces are stripped so a braced GUID such as "{0A1B...-...}" leaves only hex
		// digits.
		guidNormalized = replaceAll(guidNormalized, "{", "");
		guidNormalized = replaceAll(guidNormalized, "}", "");

		// get the bytes of the inputstream is
	    byte[] dta = getFontBytes(is);

	    byte[] guidBytes = new byte[16];
	    for (int i=0;i<guidBytes.length;i++) // populate the byte array
	    {
		    // Needs at least 32 hex digits, read in pairs left to right: "0A1B..." gives
		    // guidBytes[0]=0x0A and guidBytes[1]=0x1B. Fewer digits throw
		    // StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
		    guidBytes[i] = (byte)Integer.parseInt(guidNormalized.substring(i*2, i*2+2), 16);
	    }
	    // Only the first 32 bytes change; the rest pass through as read. Input shorter than 32
	    // bytes throws ArrayIndexOutOfBoundsException. XOR is its own inverse, so applying the
	    // same key again restores the input.
	    for (int i=0;i<32;i++) // only 32 bytes have to be obfuscated
	    {
		    // Key bytes are applied last to first: i=0 uses guidBytes[15], i=15 uses guidBytes[0],
		    // and i=16 wraps back to guidBytes[15], so each key byte is used twice.
		    int gi = guidBytes.length - (i%guidBytes.length) - 1; /// XOR the inverse byte !!!!!
		    dta[i] ^= guidBytes[gi];
	    }

	    tempFontCount++;
	    // createTempFile adds its own unique part, so names stay distinct even when the counter
	    // repeats.
	    File tempFile = File.createTempFile("sfrxTempFontFile"+tempFontCount, ".ttf");
	    // The file stays until the JVM exits, since the mapping keeps pointing to it.
	    tempFile.deleteOnExit();
	    
	    // write the content to a file
	    OutputStream outFile = new FileOutputStream(tempFile);
	    outFile.write(dta, 0, dta.length);
	    outFile.flush();
	    // The file must be closed before createFont reads it back.
	    outFile.close();
	    
	    // install the font
		try
		{
			// create the Java font object
			Font currentFont = Font.createFont(Font.TRUETYPE_FONT, tempFile);
			
			// register the font with AWT
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			ge.registerFont(currentFont);
			String fontObjectLowerCaseFamilyName = currentFont.getFamily(Locale.US).toLowerCase();
			String fontObjectLowerCaseName = currentFont.getFontName(Locale.US).toLowerCase();
			String style = "";
			// search for possible styles
			if (fontObjectLowerCaseName.indexOf("bold")!=-1) style = "bold";
			if ((fontObjectLowerCaseName.indexOf("italic")!=-1) || (fontObjectLowerCaseName.indexOf("oblique")!=-1)) style+="italic";
			// The style ends as "bold", "italic", "bolditalic" or "plain", and "oblique" counts as
			// italic.
			if (style.equals("")) style = "plain";
			
			// add the font in the fontNamesToFontMapping map
			try
			{
				// The key is the lowercased US family name, a dash and the style, with spaces
				// turned into dashes. For example, family "Times New Roman" in bold gives
				// "times-new-roman-bold". A later font with the same key replaces the earlier
				// entry.
				PDFExportSystem.fontNamesToFilesMapping.put((fontObjectLowerCaseFamilyName+"-"+style).replace(' ', '-'), tempFile);
				PDFExportSystem.fontNamesToFontMapping.put((fontObjectLowerCaseFamilyName+"-"+style).replace(' ', '-'), currentFont);				
			}
			catch (Throwable thr) {}
		} 
		catch (Exception e)
		{
		}
	}
	
	
	/** Decoding the original font bytes from the inputstream and the GUID decoded from the fontPartName. It will decode 
	 * the font and write it to the given output stream, which is closed afterwards. */
	public static void decodeFont(InputStream is, OutputStream outFile, String guid)
	throws FileNotFoundException, IOException
	{
		// remove all ocurrences of '-'
		// remove the LRB and RRB
		String guidNormalized = replaceAll(guid, "-", "");
		guidNormalized = replaceAll(guidNormalized, "{", "");
		guidNormalized = replaceAll(guidNormalized, "}", "");

		// get the bytes of the inputstream is
	    byte[] dta = getFontBytes(is);

	    byte[] guidBytes = new byte[16];
	    for (int i=0;i<guidBytes.length;i++) // populate the byte array
	    {
		    guidBytes[i] = (byte)Integer.parseInt(guidNormalized.substring(i*2, i*2+2), 16);
	    }
	    for (int i=0;i<32;i++) // only 32 bytes have to be obfuscated
	    {
		    int gi = guidBytes.length - (i%guidBytes.length) - 1; /// XOR the inverse byte !!!!!
		    dta[i] ^= guidBytes[gi];
	    }
	    
	    // write the content to the output stream
	    outFile.write(dta, 0, dta.length);
	    outFile.flush();
	    // The caller's stream is closed here and cannot be written to afterwards.
	    outFile.close();
	}

	/** Decoding the original font bytes from the font file and the GUID decoded from the fontPartName. It will decode 
	 * the font and write it to the given output stream, which is closed afterwards. */
	public static void decodeFont(String fontFilename, OutputStream outFile, String guid)
	throws FileNotFoundException, IOException
	{
		// remove all ocurrences of '-'
		// remove the LRB and RRB
		String guidNormalized = replaceAll(guid, "-", "");
		guidNormalized = replaceAll(guidNormalized, "{", "");
		guidNormalized = replaceAll(guidNormalized, "}", "");

		// get the bytes of the font file
	    byte[] dta = getFontBytes(fontFilename);

	    byte[] guidBytes = new byte[16];
	    for (int i=0;i<guidBytes.length;i++) // populate the byte array
	    {
		    guidBytes[i] = (byte)Integer.parseInt(guidNormalized.substring(i*2, i*2+2), 16);
	    }
	    for (int i=0;i<32;i++) // only 32 bytes have to be obfuscated
	    {
		    int gi = guidBytes.length - (i%guidBytes.length) - 1; /// XOR the inverse byte !!!!!
		    dta[i] ^= guidBytes[gi];
	    }
	    
	    // write the content to the output stream
	    outFile.write(dta, 0, dta.length);
	    outFile.flush();
	    outFile.close();
	}

	
	public static void main(String[] args) 
    {
    }
	
	/** Replaces all occurences of token1 in content with token2. It replaces tokens of many case sensitive forms. */
	public static String replaceAll(String content, String toReplace, String replaceWith)
	{
		// Equal tokens or an empty toReplace return content unchanged. An empty token would match
		// at every index and the loop would never end.
		if (!toReplace.equals(replaceWith))
		{
			if (!toReplace.equals(""))
			{
				int foundIndex = 0;
				// start searching from the beginning of the string
				String resultLine = content;
				while (foundIndex!=-1)
				{
					String newLine = "";				
					
					// try NORMAL
					int indexOfXHTMLTag = resultLine.indexOf(toReplace, foundIndex); 
					// Only three forms are tried, starting from foundIndex: exact first, then
					// all-lowercase, then all-uppercase. Mixed case, such as "Ab" for "ab", is not
					// matched.
					if (indexOfXHTMLTag==-1) indexOfXHTMLTag = resultLine.indexOf(toReplace.toLowerCase(), foundIndex); // try LOWERCASE
					if (indexOfXHTMLTag==-1) indexOfXHTMLTag = resultLine.indexOf(toReplace.toUpperCase(), foundIndex); // try UPPERCASE
					if (indexOfXHTMLTag==-1) // NOT found
					{
						foundIndex = -1;
					}
					else // FOUND
					{ 						
						String beforeTagLine = resultLine.substring(0, indexOfXHTMLTag);						
						String afterTagLine = ""; 
						afterTagLine = resultLine.substring(indexOfXHTMLTag+toReplace.length());		
						newLine = beforeTagLine + replaceWith + afterTagLine;
						// The search resumes after the inserted text, so a replacement that
						// contains the token is not matched again. For example, replacing "a" with
						// "aa" in "ab" gives "aab" and the search restarts at index 2.
						foundIndex = beforeTagLine.length()+replaceWith.length();
					
						resultLine = newLine;		
					}
					
				}
				return resultLine;
			}
			else
			{
				return content;
			}
		}
		else
		{
			return content;
		}
	}
}
