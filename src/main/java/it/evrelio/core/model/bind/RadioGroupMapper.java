/*
 * Maps a RadioGroup to the label text of its checked button.
 */
package it.evrelio.core.model.bind;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import it.evrelio.mobile.core.model.Request;

public class RadioGroupMapper implements Mapper<String, RadioGroup, Request> {

	@Override
	public String map(RadioGroup view) {
		// The id is -1 when nothing is checked, and findViewById finds no view for -1.
		int id = view.getCheckedRadioButtonId();
		RadioButton button = (RadioButton) view.findViewById(id);
		// no option selected
		if (button == null) return null;
		return button.getText().toString();
	}

	@Override
	public void fill(String entity, Request request, RequestField field) {
		
	}

}
