/*
 * Base for one parameter control in a calc view: it holds the name, default, source Param, an
 * optional companion control, editability and a context object whose changes are announced to
 * listeners. Subclasses supply the Swing component, their type, the types they depend on, the
 * value and the expression text. The view links dependants by setting their context object.
 */
package oracle.olap.app.calcfactory.calcview;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import oracle.olap.app.calcfactory.calclist.Param;

public abstract class CalcHyperParam {
    private String name;
    private String defaultValue;
    private Param param;
    private CalcHyperParam optionalParam;
    private Object contextObject;
    private List<PropertyChangeListener> propertyChangeListeners;
    private boolean editable;
    
    /**
     * The no-argument form starts editable, while the Param form leaves editable false until
     * setEditable is called.
     */
    public CalcHyperParam() {
		this.propertyChangeListeners = new ArrayList<PropertyChangeListener>();
		this.editable = true;
    }

    public CalcHyperParam(Param param) {
        this.param = param;
		this.propertyChangeListeners = new ArrayList<PropertyChangeListener>();
    }
    
    /**
     * Does nothing by default; the view calls it after the controls are built and fed, in
     * dependency order.
     */
    public void init() {
        
    }
    
    /**
     * An explicitly set name wins over the Param's name; null when neither exists.
     */
    public String getName() {
        if (name != null) {
          return name;
        } else if (param != null) {
          return param.getName();
        }
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Also passes the default to setValue, so the subclass control shows it.
     */
    public void setDefault(String defaultValue) {
        this.defaultValue = defaultValue;
        setValue(defaultValue);
    }

    public String getDefault() {
        return this.defaultValue;
    }

    public void setParam(Param param) {
        this.param = param;
    }
    
    public Param getParam() {
        return this.param;
    }

    public abstract CalcHyperParamType  getType();

    public void setOptionalHyperParam(CalcHyperParam calcHyperParam) {
        this.optionalParam = calcHyperParam;
    }
    
    public CalcHyperParam getOptionalHyperParam() {
        return this.optionalParam;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
    
    public boolean isEditable() {
        return this.editable;
    }
    
    /**
     * The event is built before the field changes so it carries the old and new value; listeners
     * run at once, in the order added, even when the value is unchanged.
     */
    public void setContextObject(Object object) {
		final PropertyChangeEvent propertyChangeEvent = new PropertyChangeEvent(this, "ContextObject", this.contextObject, object);
		this.contextObject = object;
		for (final PropertyChangeListener listener : propertyChangeListeners) {
			listener.propertyChange(propertyChangeEvent);
		}
    }
    
    public Object getContextObject() {
        return this.contextObject;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeListeners.add(listener);
    }

    public abstract Component getComponent();


    public abstract List<CalcHyperParamType> getDependantParams();

    public abstract Object getValue();    

    public abstract void setValue(Object value);    
    
    public abstract String getExpression();
   
    
}
