package com.weltenix.midicontroller.views.midicontrols;

/**
 *  Interface class that describes a control that can be edited.
 *
 *  @see KnobView
 *  @see LabelView
 */
public interface Editable {

    /**
     * Set the data key of the control and load its data.
     * @param dataKey the key the control's data is stored under
     */
    void setDataKey(String dataKey);

    /**
     * get the data key of the control
     */
    String getDataKey();

    /**
     * Loads the Data module to the control
     */
    void loadData();

    /**
     * Get the data object that is loaded to the control
     * @return the data object, typed as the caller takes it
     */
    <T> T getData();

    /**
     * The specific data object to apply to that control.
     * @param data the data class.
     */
    void setData(Object data);

    /**
     * Reloads the control from its current data object.
     */
    void reload();
}
