/*
 * Binds a fixed set of label/edit view pairs in an activity layout to in-memory string arrays so a
 * screen can show a variable number of input rows. The constructor looks up every predefined pair
 * by resource id and detaches the pairs beyond the requested count from their parent. It then
 * shows the stored strings. The setters and getters only touch the arrays. dataToFields pushes the
 * arrays into the views and fieldsToData reads user input back, so callers must invoke these
 * explicitly around data access.
 */
package beldevel.com.base;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import beldevel.com.rundistance.R;

public class EditFieldsContainer {
    private Activity activity = null;
    private String labelData[] = null;
    /**
     * labelHint is only stored and returned by its accessors; it is never written to a view.
     */
    private String labelHint[] = null;
    private String editData[] = null;
    private TextView labelField[] = null;
    private EditText editField[] = null;
    private int usedFieldsCount = 0;
    private int availableFieldsCount = 0;
    /**
     * Resource ids of the label and edit views, one entry per predefined slot, filled by initIds.
     */
    private int tvIds[] = null;
    private int edIds[] = null;

    /**
     * fieldsCount is how many pairs stay on screen, predefinedFieldsCount how many pairs exist in
     * the layout; the activity's content view must already be set because initView calls
     * findViewById.
     */
    public EditFieldsContainer(Activity a, int fieldsCount, int predefinedFieldsCount) {
        activity = a;
        usedFieldsCount = fieldsCount;
        availableFieldsCount = predefinedFieldsCount;
        initView();
    }

    private void initView() {
        initIds();
        labelData = new String[availableFieldsCount];
        labelHint = new String[availableFieldsCount];
        editData = new String[availableFieldsCount];
        labelField = new TextView[availableFieldsCount];
        editField = new EditText[availableFieldsCount];

        for (int i = 0; i < availableFieldsCount; i++) {
            labelData[i] = "";
            labelHint[i] = "";
            editData[i] = "";
            // Slot i resolves to the views with ids tv(i+1) and ed(i+1), so the layout must define
            // every slot up to availableFieldsCount.
            labelField[i] = activity.findViewById(tvIds[i]);
            editField[i] = activity.findViewById(edIds[i]);
        }

        //Remove unused fields
        ViewGroup ll = (ViewGroup) labelField[0].getParent();
        // All pairs are assumed to share the parent of the first label, which also requires at
        // least one slot; e.g. fieldsCount 3 with 5 slots disables and detaches slots 3 and 4 but
        // keeps them in the arrays.
        for (int i = usedFieldsCount; i < availableFieldsCount; i++) {
            labelField[i].setEnabled(false);
            editField[i].setEnabled(false);
            ll.removeView(labelField[i]);
            ll.removeView(editField[i]);
        }

        // Clears every view, including detached ones, to the empty strings just stored.
        dataToFields();
    }

    /**
     * Ids are assigned positionally and only up to the twentieth slot.
     */
    private void initIds(){
        tvIds = new int[availableFieldsCount];
        edIds = new int[availableFieldsCount];

        if (availableFieldsCount > 0){
            tvIds[0] = R.id.tv1;
            edIds[0] = R.id.ed1;
        }
        if (availableFieldsCount > 1){
            tvIds[1] = R.id.tv2;
            edIds[1] = R.id.ed2;
        }
        if (availableFieldsCount > 2){
            tvIds[2] = R.id.tv3;
            edIds[2] = R.id.ed3;
        }
        if (availableFieldsCount > 3){
            tvIds[3] = R.id.tv4;
            edIds[3] = R.id.ed4;
        }
        if (availableFieldsCount > 4){
            tvIds[4] = R.id.tv5;
            edIds[4] = R.id.ed5;
        }
        if (availableFieldsCount > 5){
            tvIds[5] = R.id.tv6;
            edIds[5] = R.id.ed6;
        }
        if (availableFieldsCount > 6){
            tvIds[6] = R.id.tv7;
            edIds[6] = R.id.ed7;
        }
        if (availableFieldsCount > 7){
            tvIds[7] = R.id.tv8;
            edIds[7] = R.id.ed8;
        }
        if (availableFieldsCount > 8){
            tvIds[8] = R.id.tv9;
            edIds[8] = R.id.ed9;
        }

        if (availableFieldsCount > 9){
            tvIds[9] = R.id.tv10;
            edIds[9] = R.id.ed10;
        }
        if (availableFieldsCount > 10){
            tvIds[10] = R.id.tv11;
            edIds[10] = R.id.ed11;
        }
        if (availableFieldsCount > 11){
            tvIds[11] = R.id.tv12;
            edIds[11] = R.id.ed12;
        }
        if (availableFieldsCount > 12){
            tvIds[12] = R.id.tv13;
            edIds[12] = R.id.ed13;
        }
        if (availableFieldsCount > 13){
            tvIds[13] = R.id.tv14;
            edIds[13] = R.id.ed14;
        }
        if (availableFieldsCount > 14){
            tvIds[14] = R.id.tv15;
            edIds[14] = R.id.ed15;
        }
        if (availableFieldsCount > 15){
            tvIds[15] = R.id.tv16;
            edIds[15] = R.id.ed16;
        }
        if (availableFieldsCount > 16){
            tvIds[16] = R.id.tv17;
            edIds[16] = R.id.ed17;
        }
        if (availableFieldsCount > 17){
            tvIds[17] = R.id.tv18;
            edIds[17] = R.id.ed18;
        }
        if (availableFieldsCount > 18){
            tvIds[18] = R.id.tv19;
            edIds[18] = R.id.ed19;
        }
        if (availableFieldsCount > 19){
            tvIds[19] = R.id.tv20;
            edIds[19] = R.id.ed20;
        }

    }

    /**
     * Loops over all slots, not just the visible ones, since detached views are still held in
     * labelField and editField.
     */
    public void dataToFields() {
        for (int i = 0; i < availableFieldsCount; i++) {
            labelField[i].setText(labelData[i]);
            editField[i].setText(editData[i]);
        }
    }

    /**
     * Must be called before the getters if they are to reflect what the user typed; until then
     * they return the last values set or read.
     */
    public void fieldsToData() {
        for (int i = 0; i < availableFieldsCount; i++) {
            labelData[i] = labelField[i].getText().toString();
            editData[i] = editField[i].getText().toString();
        }
    }

    public void setLabelData(int index, String value) {
        // Only the upper bound is checked; out-of-range high indices are ignored silently, while a
        // negative index reaches the array directly.
        if (index < availableFieldsCount)
            labelData[index] = value;
    }

    public String getLabelData(int index) {
        if (index < availableFieldsCount)
            return labelData[index];
        return null;
    }

    public void setLabelHint(int index, String value) {
        if (index < availableFieldsCount)
            labelHint[index] = value;
    }

    public String getLabelHint(int index){
        if (index < availableFieldsCount)
            return labelHint[index];
        return null;
    }

    public void setFieldData(int index, String value) {
        if (index < availableFieldsCount)
            editData[index] = value;
    }

    /**
     * Disables the edit view only; the stored value and the label are unchanged.
     */
    public void makeReadOnly(int index) {
        if (index < availableFieldsCount)
            editField[index].setEnabled(false);
    }

    public String getFieldData(int index) {
        if (index < availableFieldsCount)
            return editData[index];
        return null;
    }

    /**
     * Returns the internal id array itself.
     */
    public int[] getTvIds() {
        return tvIds;
    }
}
