package com.googlecode.brinerel.legacy;

/**
 * The data structure of candidate words.
 */
public class WnnWord {

	public int id;

	/** The candidate. */
	public String candidate;
	/** The input stroke. */
	public String stroke;
	/** The frequency of candidate. */
	public int frequency;
	/** The type of candidate. */
	public WnnPOS partOfSpeech;
	/** The attribute of candidate. */
	public int attribute;

	/**
	 * Empty strings and a fresh WnnPOS, so instances never share a partOfSpeech object.
	 */
	public WnnWord() {
		this(
    	    0,
			"",
			"",
			new WnnPOS(),
			0,
			0
       );
	}

	/**
	 * Constructor
	 *
	 * @param candidate   The candidate
	 */
	public WnnWord(String candidate, String stroke) {
		this(
    	    0,
			candidate,
			stroke,
			new WnnPOS(),
			0,
			0
       );
	}

	public WnnWord(String candidate, String stroke, int frequency) {
		this(
		    0,
			candidate,
			stroke,
			new WnnPOS(),
			frequency,
			0
		);
	}

	/**
	 * Constructor
	 *
	 * @param candidate   The candidate
	 * @param partOfSpeech The type
	 */
	public WnnWord(
		String candidate, String stroke, WnnPOS partOfSpeech) {
		this(
		    0,
			candidate,
			stroke,
			partOfSpeech,
			0,
			0
		);
	}

	public WnnWord(
		String candidate, String stroke, WnnPOS partOfSpeech, int frequency) {
		this(
		    0,
			candidate,
			stroke,
			partOfSpeech,
			frequency,
			0
		);
	}

	/**
	 * Every shorter constructor ends here or below with attribute 0; id defaults to 0 too.
	 */
	public WnnWord(int id, String candidate, String stroke, WnnPOS partOfSpeech, int frequency) {
		this( id, candidate, stroke, partOfSpeech, frequency,
				0);
	}

	/**
	 * Constructor
	 *
	 * @param candidate   The candidate
	 * @param frequency   The frequency
	 * @param partOfSpeech The part of speech
	 * @param attribute   The attribute word
	 */
	public WnnWord(int id, String candidate, String stroke, WnnPOS partOfSpeech, int frequency, int attribute) {
		this.id = id;
		this.candidate = candidate;
		this.stroke = stroke;
		this.frequency = frequency;
		this.partOfSpeech = partOfSpeech;
		this.attribute = attribute;
	}

	/**
	 * Only candidate is compared; id, stroke, frequency, partOfSpeech and attribute are ignored,
	 * so words differing only there count as duplicates.
	 */
	@Override
	public boolean equals(Object o) {
		if ((o == null)) return false;
		if (o == this) return true;

		if (o instanceof WnnWord) {
			WnnWord o1 = (WnnWord) o;
			// Throws NullPointerException if the other word's candidate is null. Any subclass
			// instance can match.
			return (o1.candidate.equals(this.candidate));
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Must stay consistent with equals; a null candidate throws here.
		return candidate.hashCode();
	}

	@Override
	public String toString() {
		return "WnnWord{" +
				"id=" + id +
				", candidate='" + candidate + '\'' +
				", stroke='" + stroke + '\'' +
				", frequency=" + frequency +
				", partOfSpeech=" + partOfSpeech +
				", attribute=" + attribute +
				'}';
	}
}
