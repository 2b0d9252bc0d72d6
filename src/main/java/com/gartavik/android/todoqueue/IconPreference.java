/*
 * A preference under key defaultIcon that shows its title above a Gallery of icons from
 * IconGalleryAdapter. Choosing an icon commits its name to shared preferences and keeps it in
 * selectedIcon, which onCreateView uses to preselect the gallery when the view is rebuilt.
 * onSetInitialValue seeds selectedIcon from the stored value.
 */
package com.gartavik.android.todoqueue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IconPreference extends Preference implements AdapterView.OnItemSelectedListener
{

  private Gallery              gallery         = null;
  private IconGalleryAdapter   adapter         = null;
  /**
   * Holds the icon name, not its gallery position; home applies until an initial value is set.
   */
  private String               selectedIcon    = "home";

  public IconPreference(Context context)
  {
    super(context);
    setTitle(R.string.choose_default_icon);
    setSummary(R.string.choose_default_icon_summary);
    setKey("defaultIcon");
  }

  /**
   * These constructors leave title, summary and key to the XML attributes.
   */
  public IconPreference(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public IconPreference(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected View onCreateView(ViewGroup parent)
  {
    LinearLayout layout = new LinearLayout(getContext());
    layout.setPadding(15, 5, 10, 5);
    layout.setOrientation(android.widget.LinearLayout.VERTICAL);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);

    TextView tv = new TextView(getContext());
    tv.setText(getTitle());
    tv.setTextSize(22);
    tv.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    tv.setTextColor(Color.WHITE);
    tv.setGravity(Gravity.LEFT);
    tv.setLayoutParams(params);
    tv.setPadding(5, 5, 5, 5);

    gallery = new Gallery(getContext());
    adapter = new IconGalleryAdapter(getContext());
    gallery.setLayoutParams(params);
    gallery.setAdapter(adapter);
    // The adapter maps the stored name to a position here, and onItemSelected maps positions back
    // to names.
    gallery.setSelection(adapter.lookupId(selectedIcon));

    layout.addView(tv);
    layout.addView(gallery);

    gallery.setOnItemSelectedListener(this);
    return layout;
  }

  @Override
  protected Object onGetDefaultValue(TypedArray a, int index)
  {
    return a.getString(index);
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View selectedView,
      int position, long id)
  {
    String selectedValue = adapter.lookupName(position);
    SharedPreferences.Editor ed = getEditor();
    ed.putString(getKey(), selectedValue);
    // commit writes synchronously; notifyChanged then asks the preference screen to rebind this
    // view.
    ed.commit();
    selectedIcon = selectedValue;
    notifyChanged();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {

  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
  {
    String val;
    if (restoreValue)
    {
      // Without a stored value, home is used.
      val = getPersistedString("home");
    }
    else
    {
      val = (String) defaultValue;
    }

    // A default supplied from XML is stored right away, so later reads find it.
    if (!restoreValue)
    {
      persistString(val);
    }
    selectedIcon = val;
  }

}
