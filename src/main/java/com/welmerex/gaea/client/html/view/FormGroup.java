package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.node.HtmlNode;

/**
 * A group of fields (type 6) that submits and resets like a form: a submit or reset button inside
 * it acts on the group.
 */
public class FormGroup extends FormView {

	public FormGroup(HtmlNode node) {
		super(node);
	}

	/**
	 * Puts every field in the group back to the value it started with and redraws the group:
	 * removeChildren removes no field, it calls each field's onShow, as a form's reset does.
	 */
	public void reset() {
		removeChildren();
	}
}
