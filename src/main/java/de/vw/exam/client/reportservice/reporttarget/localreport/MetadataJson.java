package de.vw.exam.client.reportservice.reporttarget.localreport;

/**
 * One key/value metadata entry of a local report's JSON file.
 */
public class MetadataJson {

	private String key;
	private String value;

	/**
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 */
	public MetadataJson(final String key, final String value) {
		this.key = key;
		this.value = value;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the new value
	 */
	public void setValue(final String value) {
		this.value = value;
	}
}
