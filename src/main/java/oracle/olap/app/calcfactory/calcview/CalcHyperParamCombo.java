/*
 * Presents a param as a hyperlink-style combo box whose model holds one ItemElement per item of a
 * Param, or plain objects added by subclasses. Construction builds the model and registers this
 * object as the combo's item listener. It then fills the model and picks a selection: first the
 * first item flagged as initial default, then, if the param has a default, the element equal to
 * it. Each selection change hides every item's optional extension param, shows the chosen one's,
 * records the choice back into the Param, and then notifies the registered ItemSelectedListeners.
 */
package oracle.olap.app.calcfactory.calcview;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

import oracle.olap.app.calcfactory.calclist.Item;
import oracle.olap.app.calcfactory.calclist.Param;
import oracle.olap.app.calcfactory.ui.CalcContext;
import oracle.olap.app.hyper.HyperLinkCombo;

public class CalcHyperParamCombo extends CalcHyperParam implements ItemListener {
	private DefaultComboBoxModel defaultComboBoxModel;
	private HyperLinkCombo hyperCombo;
	private List<ItemSelectedListener> itemSelectedListeners;
	/**
	 * Mirrors the ItemElements added by the Param constructor; itemStateChanged walks this list to
	 * hide every optional extension.
	 */
	private List<ItemElement> itemElements;
	private ParamFinder finder;
	private CalcContext context;

	/**
	 * Leaves the param unset and the model empty, so subclasses fill the list themselves through
	 * addElement.
	 */
	public CalcHyperParamCombo() {
		initFromConstructor();
	}

	public CalcHyperParamCombo(CalcContext context, ParamFinder finder,
			Param param) {
		super(param);
		this.context = context;
	        // Must run before the loops below, because they add to itemElements and to the model
	        // that this call creates.
	        initFromConstructor();
		Item foundDefaultItem = null;
		for (Item candidate : param.getItems()) {
			// Only the first item flagged this way counts, because the break stops the search
			// there.
			if (candidate.getInitDefault()) {
				foundDefaultItem = candidate;
				break;
			}
		}
		for (Item itm : param.getItems()) {
			ItemElement itmEl = new ItemElement(context, finder, param, itm);
			itemElements.add(itmEl);
			defaultComboBoxModel.addElement(itmEl);
			if (itmEl.getOptional() != null) {
				setOptionalHyperParam(itmEl.getOptional());
			}

			if (foundDefaultItem != null) {
				if (itm.equals(foundDefaultItem)) {
					defaultComboBoxModel.setSelectedItem(itmEl);
				}
			}
		}
		// Applied after the loop so it can override the initial-default selection; if no element
		// equals the default, the earlier selection stays.
		if (param.getDefault() != null) {
			// Set default item, if any
			setValue(param.getDefault());
		}
	}

	private void initFromConstructor() {
	    this.itemSelectedListeners = new ArrayList<ItemSelectedListener>();
            this.itemElements = new ArrayList<ItemElement>();
	    this.defaultComboBoxModel = new DefaultComboBoxModel();
    	    this.hyperCombo = new HyperLinkCombo(defaultComboBoxModel);
	    // Registering here routes every selection change through itemStateChanged.
	    this.hyperCombo.addItemListener(this);
	}

	public void addElement(Object obj) {
		defaultComboBoxModel.addElement(obj);
	}

	public void removeAllElements() {
		defaultComboBoxModel.removeAllElements();
	}

	public void setSelectedElement(Object obj) {
		// Uses element.equals(obj), so an ItemElement matches a String equal to its displayed
		// text; the first match wins and no match leaves the selection unchanged.
		for (int i = 0; i < defaultComboBoxModel.getSize(); i++) {
			Object element = defaultComboBoxModel.getElementAt(i);
			if (element.equals(obj)) {
				defaultComboBoxModel.setSelectedItem(element);
				break;
			}
		}
	}

	public Object getSelectedElement() {
		return defaultComboBoxModel.getSelectedItem();
	}

	@Override
	public Object getValue() {
		return defaultComboBoxModel.getSelectedItem();
	}

	@Override
	public void setValue(Object obj) {
		setSelectedElement(obj);
	}

	@Override
	public String getExpression() {
		// Expects the selection to be an ItemElement; subclasses that hold other kinds of element
		// override this method.
		return ((ItemElement) defaultComboBoxModel.getSelectedItem())
				.getExpression();
	}

	@Override
	public Component getComponent() {
		return hyperCombo;
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		// Item selection changed
		for (ItemElement itmEl : itemElements) {
			// Hides every extension first, so that only the selected item's extension is visible
			// afterwards.
			CalcHyperParam param = itmEl.getOptional();
			if (param != null) {
				param.getComponent().setVisible(false);
			}
		}
		Object selected = getSelectedElement();
		if (selected instanceof ItemElement) {
			ItemElement selectedElement = (ItemElement) selected;
			selectedElement.setDefault();
			CalcHyperParam optional = selectedElement.getOptional();
			if (optional != null) {
				// show optional extension
				optional.getComponent().setVisible(true);
			}
		} else {
			// A selection that is not an ItemElement, such as a name added by a subclass, records
			// its text as the param default, or null when nothing is selected.
			if (getParam() != null) {
				if (selected != null) {
					String itemName = selected.toString();
					getParam().updateDefault(itemName);
				} else {
					getParam().updateDefault(null);
				}
			}
		}
		// Listeners are told only after the visibility and the param default have been updated.
		fireItemSelection();
	}

	public void fireItemSelection() {
		for (ItemSelectedListener listener : itemSelectedListeners) {
			listener.itemSelected(this);
		}
	}

	public void addItemSelectionListener(ItemSelectedListener listener) {
		itemSelectedListeners.add(listener);
	}

	public void removeItemSelectionListener(ItemSelectedListener listener) {
		itemSelectedListeners.remove(listener);
	}

	@Override
	public List<CalcHyperParamType> getDependantParams() {
		CalcHyperParam optionalHyperParam = this.getOptionalHyperParam();
		if (optionalHyperParam != null) {
			return optionalHyperParam.getDependantParams();
		}
		// With no optional extension there is no dependency list, so this returns null rather than
		// an empty list.
		return null;
	}

	@Override
	public CalcHyperParamType getType() {
		return CalcHyperParamType.LIST;
	}
}
