/*
 * Binds each App in the backing list to a row built from the app layout, showing its icon, title
 * and formatted size. The row's checkbox is tied to the App's checked flag, so ticking a row
 * changes the model that the list holds.
 */
package jp.ralroria.ncl.uninstaller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AppAdapter extends ArrayAdapter<App> {
    private LayoutInflater layoutInflater;

    public AppAdapter(Context context, int textViewResourceId, List<App> apps) {
        super(context, textViewResourceId, apps);
        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final App app = getItem(position);
        View view = convertView;
        // A recycled row is reused as it is; a new row is inflated only when the list passes no
        // old one.
        if (convertView == null) {
            view = this.layoutInflater.inflate(R.layout.app, null);
        }

        ((ImageView) view.findViewById(R.id.appThumbnail)).setImageDrawable(app.getThumbnail());
        ((TextView)view.findViewById(R.id.appTitle)).setText(app.getTitle());
        ((TextView)view.findViewById(R.id.appSize)).setText(app.getFormatSize());

        CheckBox checkbox = view.findViewById(R.id.appChecked);
        // The listener is replaced before setChecked runs because a recycled row still carries the
        // listener of the App it showed before; setting the state first would write this App's
        // flag into that earlier App.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.setChecked(isChecked);
            }
        });
        checkbox.setChecked(app.isChecked());

        return view;
    }
}
