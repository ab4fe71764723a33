package obnotia.administration.spellyx;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.plaf.TextUI;
import javax.swing.text.Position;

class SilentSpell$2runSpell implements Runnable {
	private final SilentSpell spell;

	SilentSpell$2runSpell(SilentSpell spell) {
		this.spell = spell;
	}

	public void run() {
		if (spell.textComponent != null) {
			try {
				// Map the visible area of the component to a range of document offsets
				Rectangle rect = spell.textComponent.getVisibleRect();
				TextUI mapper = spell.textComponent.getUI();
				// Forward bias at the top-left corner and Backward at the bottom-right keep both
				// offsets inside the visible text.
				spell.rangeStart = mapper
						.viewToModel(spell.textComponent, new Point(rect.x, rect.y), new Position.Bias[] { Position.Bias.Forward });
				spell.rangeEnd = mapper.viewToModel(spell.textComponent,
						new Point(rect.x + rect.width, rect.y + rect.height), new Position.Bias[] { Position.Bias.Backward });
			}
			catch (Throwable error) {
			}
		}

		// The timestamp is written whether or not the range update succeeded, so the waiting
		// checker still runs once per call.
		spell.lastChange = System.currentTimeMillis();
		synchronized (spell) {
			// notify() wakes a thread that waits on the SilentSpell monitor; it must be called
			// while holding that lock.
			spell.notify();
		}
	}
}
