/*
 * Shows the order line note templates stored in the database as a tappable list inside an alert
 * dialog. onCreateDialog inflates the layout, finds the list and calls setupAdapter, which loads
 * the templates and wires the item click. Tapping a row passes that template's note text to the
 * listener given through setListener and then closes the dialog. The Cancel button only closes it,
 * and nothing is passed on.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.OrderLineNoteTemplate;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class OrderLineNoteTemplateDialog extends DialogFragment {

	/**
	 * Assigned in onCreateDialog before setupAdapter runs, which needs it to be non-null.
	 */
	ListView templateList;
	/**
	 * Set through setListener and may be null, in which case a tap only closes the dialog.
	 */
	NoteTemplateSelectedListener listener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Use a fixed width when the screen layout is not the normal size
		if (!Utilities.isScreenLayoutNormal())
			getDialog().getWindow().setLayout(700, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Done on each start, because the dialog window exists only once onCreateDialog has built
		// the dialog.
		UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.orderline_note_template_dialog, null);
		
		// The body is empty because an AlertDialog closes itself after a button click.
		builder.setView(dialogView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {}
		});
		
		templateList = (ListView)dialogView.findViewById(R.id.template_list);
		
		// This must come after templateList is looked up, because setupAdapter calls setAdapter on
		// it.
		setupAdapter();

		return builder.create();
	}
	
	/**
	 * Reads the templates from DbAPI on every call, so calling it again reloads the list from the
	 * database.
	 */
	public void setupAdapter() {
		List<OrderLineNoteTemplate> templates = DbAPI.getOrderLineNoteTemplates();
		// The resource id 0 is never used, because getView inflates its own row layout.
		OrderLineNoteTemplateAdapter adapter = new OrderLineNoteTemplateAdapter(MainActivity.getInstance(), 0, templates);
		templateList.setAdapter(adapter);
		templateList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderLineNoteTemplate template = (OrderLineNoteTemplate)parent.getItemAtPosition(position);
				if (template != null && listener != null)
					listener.onNoteTemplateSelected(template.getNote());
				// The dialog closes even when the listener or the clicked template is null.
				getDialog().dismiss();
			}
		});
	}
	
	public class OrderLineNoteTemplateAdapter extends ArrayAdapter<OrderLineNoteTemplate> {
		
		public OrderLineNoteTemplateAdapter(Context context, int notUsed, List<OrderLineNoteTemplate> templates) {
	        super(context, notUsed, templates);
	    }
		
		/**
		 * Reuses convertView when one is given. It still builds a new ViewHolder each time, sets
		 * the note text on it and stores it as the row's tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	        if (convertView == null) {
	            convertView = LayoutInflater.from(getContext()).inflate(R.layout.simple_list, parent, false);
	        }
	
	        holder = new ViewHolder();
	
	        holder.itemName = (TextView)convertView.findViewById(R.id.itemName);
	        holder.itemName.setText(getItem(position).getNote());
	        
	        convertView.setTag(holder);
	        
	        return convertView;
		}
		
		@Override
		public OrderLineNoteTemplate getItem(int position) {
			return super.getItem(position);
		}
	
		private class ViewHolder {
	        private TextView itemName;
		}
	}
	
	public interface NoteTemplateSelectedListener {
		
		public void onNoteTemplateSelected(String template);
	}
	
	public void setListener(NoteTemplateSelectedListener listener) {
		this.listener = listener;
	}
	
}
