package de.ralbetra.homeserver.template;

/**
 * A slot has two modes: without id it uses its literal value, with id it reads the value from the
 * map passed to eval.
 */
public class TemplateLogicSlot {

	/** id */
	public String	id				= null;

	/** value to be used */
	public String	value			= null;

	/** true to use inverse value */
	@SuppressWarnings("javadoc")
	public boolean	inverse			= false;

	/** value to be compared */
	public String	compareValue	= null;

	/** Creates a new instance */
	public TemplateLogicSlot() {
		// With a null id, eval treats this slot as a constant.
		this.id = null;
	}

	/**
	 * Creates a new instance
	 *
	 * @param id id
	 */
	public TemplateLogicSlot(final String id) {

		this.id = id;
	}
}
