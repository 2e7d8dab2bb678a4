/*
 * Callback receiving a picked date along with the picker's tag.
 */
package hac.mobile.applogic.fragments;

public interface DatePickerFragmentListener {
    public void onDateSelected(String tag, int year, int month, int day);
}
