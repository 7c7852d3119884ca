// Stand-in for the SmartMaterialSpinner library (com.github.chivorn:smartmaterialspinner, served
// only by JitPack): a plain Spinner over a list of items, with an error text shown as its prompt.
package com.chivorn.smartmaterialspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class SmartMaterialSpinner<T> extends Spinner {

    private final List<T> items = new ArrayList<>();
    private CharSequence errorText;

    public SmartMaterialSpinner(Context context) {
        super(context);
    }

    public SmartMaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        ArrayAdapter<T> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, this.items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    public List<T> getItem() {
        return items;
    }

    public void setErrorText(CharSequence errorText) {
        this.errorText = errorText;
        setPrompt(errorText);
    }

    public CharSequence getErrorText() {
        return errorText;
    }
}
