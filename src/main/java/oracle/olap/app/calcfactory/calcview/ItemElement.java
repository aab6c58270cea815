/*
 * Wraps one Item of a list Param as an entry in the combo's model. Item text may embed a "{name}"
 * placeholder: the display string drops it, while the item's expression has it replaced by the
 * expression of an optional extension param. That extension is built through the factory at
 * construction and kept hidden until its item is selected. Equality is by display string, so an
 * element also equals a String with the same text.
 */
package oracle.olap.app.calcfactory.calcview;

import oracle.olap.app.calcfactory.calclist.Item;
import oracle.olap.app.calcfactory.calclist.Param;
import oracle.olap.app.calcfactory.ui.CalcContext;

class ItemElement {
	private Param param;
	private Item item;
	private CalcHyperParam optionalHyperParam;
	private ParamFinder finder;
	private CalcContext context;

	public ItemElement(CalcContext context, ParamFinder finder, Param param,
			Item item) {
		this.param = param;
		this.item = item;
		this.finder = finder;
		this.context = context;
		// Must run last, because the factory call reads context and finder.
		initOptional();
	}

	public CalcHyperParam getOptional() {
		return optionalHyperParam;
	}

	@Override
	public String toString() {
		// Example: "Top {NUMBER} values" is displayed as "Top  values", with the placeholder
		// removed and both surrounding spaces kept.
		String itemText = item.getText();
		int startIndex = itemText.indexOf("{");
		if (startIndex != -1) {
			int endIndex = itemText.indexOf("}");
			if (endIndex != -1) {
				if (startIndex + 1 < itemText.length()) {
					itemText = itemText.substring(0, startIndex)
							+ itemText.substring(endIndex + 1, itemText.length());
				}
			}
		}
		return itemText;
	}

	private void initOptional() {
		String itemText = item.getText();
		int startIndex = itemText.indexOf("{");
		int endIndex = itemText.indexOf("}");
		// Both braces must be present; the name between them, such as "NUMBER:5", goes to the
		// factory as a param name or a type string.
		if (startIndex != -1 && endIndex != -1) {
			if (startIndex + 1 < itemText.length()) {
				String varName = itemText.substring(startIndex + 1, endIndex);
				if (optionalHyperParam == null) {
					optionalHyperParam = CalcHyperParamFactory.getInstance()
							.getHyperParam(context, finder, varName);
					if (optionalHyperParam != null) {
						// Hidden when created; the combo shows it when this element is selected.
						optionalHyperParam.getComponent().setVisible(false);
					}
				}
			}
		}
	}

	public String getExpression() {
		String itemExpression = item.getExpression();
		int startIndex = itemExpression.indexOf("{");
		int endIndex = itemExpression.indexOf("}");
		if (startIndex != -1 && endIndex != -1) {
			String varName = itemExpression.substring(startIndex + 1,
					endIndex);
			// Without an extension param the placeholder stays in the expression exactly as
			// written.
			if (optionalHyperParam != null) {
				String hyperParamExpression = optionalHyperParam
						.getExpression();
				itemExpression = itemExpression.substring(0, startIndex)
						+ hyperParamExpression
						+ itemExpression.substring(endIndex + 1,
								itemExpression.length());
			}
		}
		return itemExpression;
	}

	public void setDefault() {
		// Records the wrapped Item as the param's default; the combo calls this when the element
		// is selected.
		param.setDefault(item);
	}

	/**
	 * Compare to: check if toString is same
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ItemElement) {
			if (this.toString().equals(obj.toString())) {
				return true;
			}
		}
		// Matching a String lets setSelectedElement and setValue select an element by its
		// displayed text.
		if (obj instanceof String) {
			String str = (String)obj;
			if (this.toString().equals(str)) {
				return true;
			}
		}
		return false;
	}
}
