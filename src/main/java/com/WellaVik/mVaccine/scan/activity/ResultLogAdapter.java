/*
 * Binds a list of scan-result rows, each a Map with string keys, to a recycled row layout in
 * ResultLogActivity. getView fills in an app icon taken from the installed package, a title
 * numbered from 1, a status image and detail text chosen by the row's state entry, and package and
 * category lines with prefixes. It finds each view and string resource by name through the
 * activity's getResourceId. The row's selection control, either an ImageButton or a CheckBox,
 * writes its state back into the same Map, so the activity can read the choices from the list it
 * passed in.
 */
package com.WellaVik.mVaccine.scan.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cipher.KeyDecoder;
import app.notify.AppInfoUtils;
import app.notify.ToastNotifier;
import app.notify.XorStringDecoder;
import strings.StringCipher;
import app.text.StringDecoder;

import java.util.List;
import java.util.Map;

final class ResultLogAdapter
  extends ArrayAdapter
{
  /**
   * Gives every row name-based resource lookup, strings and the application's PackageManager.
   */
  final ResultLogActivity activity;
  Context context;
  LayoutInflater inflater;
  List items;
  int layoutRes;
  
  public ResultLogAdapter(ResultLogActivity activity, Context context, int layoutRes, List items)
  {
    // The list is not handed to ArrayAdapter; getCount and getItem below read items directly.
    super(context, layoutRes);
    this.activity = activity;
    this.context = context;
    this.inflater = ((LayoutInflater)context.getSystemService(StringCipher.decode("")));
    this.items = items;
    this.layoutRes = layoutRes;
  }
  
  public Map getItem(int position)
  {
    // Returns the list's own Map, so put calls from the selection listeners change the data the
    // activity holds.
    return (Map)this.items.get(position);
  }
  
  public int getCount()
  {
    return this.items.size();
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public View getView(int position, View view, ViewGroup parent)
  {
    // A recycled row keeps the text, images and listeners of its previous position; the code below
    // sets them again for the current one.
    if (view == null) {
      view = this.inflater.inflate(this.layoutRes, parent, false);
    }
    Map item = getItem(position);
    // Any exception here, for example the NameNotFoundException that getPackageInfo throws when
    // the package is not installed, is printed and skips the rest of the text fields, but the
    // selection control after the catch is still bound.
    try
    {
      ImageView iconView = (ImageView)view.findViewById(this.activity.getResourceId(XorStringDecoder.decode(""), StringCipher.decode("")));
      String packageName = (String)item.get(XorStringDecoder.decode(""));
      String category = (String)item.get(StringCipher.decode(""));
      // Two category values are replaced by fixed strings; any other value passes through to the
      // replace further down unchanged.
      if (category.equals(XorStringDecoder.decode(""))) {
        category = StringCipher.decode("");
      } else if (category.equals(XorStringDecoder.decode(""))) {
        category = StringCipher.decode("");
      }
      iconView.setImageDrawable(this.activity.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).applicationInfo.loadIcon(this.activity.getApplicationContext().getPackageManager()));
      ((TextView)view.findViewById(this.activity.getResourceId(XorStringDecoder.decode(""), StringCipher.decode("")))).setText(position + 1 + XorStringDecoder.decode("") + (String)item.get(StringCipher.decode("")));
      String state = (String)item.get(XorStringDecoder.decode(""));
      if (ToastNotifier.verbose) {
        Log.d(ResultLogActivity.TAG, StringCipher.decode("") + state);
      }
      ImageView statusView = (ImageView)view.findViewById(this.activity.getResourceId(XorStringDecoder.decode(""), StringCipher.decode("")));
      // Written constant-first so a missing state entry takes the else branch instead of throwing.
      if ("".equals(state))
      {
        statusView.setBackgroundResource(this.activity.getResourceId(XorStringDecoder.decode(""), StringCipher.decode("")));
        TextView detailView = (TextView)view.findViewById(this.activity.getResourceId(XorStringDecoder.decode(""), StringCipher.decode("")));
        String detail = (String)item.get(XorStringDecoder.decode(""));
        // Detail text is set only when the detail is non-empty; otherwise a recycled view keeps
        // what it showed before.
        if (!detail.equals(""))
        {
          if (ToastNotifier.verbose) {
            Log.d(ResultLogActivity.TAG, StringCipher.decode("") + detail);
          }
          String name = AppInfoUtils.extractName(detail);
          detailView.setText(this.activity.getString(this.activity.getResourceId(XorStringDecoder.decode(""), StringCipher.decode(""))) + name);
        }
      }
      else
      {
        statusView.setBackgroundResource(this.activity.getResourceId(XorStringDecoder.decode(""), StringCipher.decode("")));
        TextView detailView = (TextView)view.findViewById(this.activity.getResourceId(XorStringDecoder.decode(""), StringCipher.decode("")));
        detailView.setText(this.activity.getString(this.activity.getResourceId(XorStringDecoder.decode(""), StringCipher.decode(""))));
      }
      TextView packageView = (TextView)view.findViewById(this.activity.getResourceId(XorStringDecoder.decode(""), StringCipher.decode("")));
      String shownPackage = packageName.replace(XorStringDecoder.decode(""), StringCipher.decode(""));
      int packageLabelId = this.activity.getResourceId(XorStringDecoder.decode(""), StringCipher.decode(""));
      // getResourceId returns 0 when the label string does not exist, and then a fixed prefix is
      // used instead.
      if (packageLabelId != 0) {
        packageView.setText(this.activity.getString(packageLabelId) + shownPackage);
      } else {
        packageView.setText(XorStringDecoder.decode("") + shownPackage);
      }
      TextView categoryView = (TextView)view.findViewById(this.activity.getResourceId(StringCipher.decode(""), XorStringDecoder.decode("")));
      // Layouts without this view skip the category line, because findViewById returns null.
      if (categoryView != null)
      {
        String shownCategory = category.replace(StringCipher.decode(""), XorStringDecoder.decode(""));
        int categoryLabelId = this.activity.getResourceId(StringCipher.decode(""), XorStringDecoder.decode(""));
        if (categoryLabelId != 0) {
          categoryView.setText(this.activity.getString(categoryLabelId) + shownCategory);
        } else {
          categoryView.setText(StringCipher.decode("") + shownCategory);
        }
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    View selectView = view.findViewById(this.activity.getResourceId(XorStringDecoder.decode(""), StringCipher.decode("")));
    // The ImageButton path returns here, so a row never wires both kinds of control.
    if (selectView instanceof ImageButton)
    {
      // The position is stored on the view at each bind, so the shared listener finds the right
      // Map even after the row has been recycled for another position.
      selectView.setTag(new Integer(position));
      selectView.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View clickedView)
        {
          Map clickedItem = ResultLogAdapter.this.getItem((Integer)clickedView.getTag());
          boolean selected = ((String)clickedItem.get(StringCipher.decode(""))).equals("");
          // Flips the stored entry between its two values, then sets the button's selected look
          // from the value just stored.
          clickedItem.put(XorStringDecoder.decode(""), !selected ? "" : StringCipher.decode(""));
          ((ImageButton)clickedView).setSelected(((String)clickedItem.get(XorStringDecoder.decode(""))).equals(""));
        }
      });
      // When the looked-up entry is absent, a default value is stored before the button's state is
      // read.
      if (item.get(XorStringDecoder.decode("")) == null) {
        item.put(StringCipher.decode(""), XorStringDecoder.decode(""));
      }
      selectView.setSelected(((String)item.get(StringCipher.decode(""))).equals(""));
      return view;
    }
    if (selectView instanceof CheckBox)
    {
      // The tag and listener are set before setChecked, so if a recycled CheckBox changes state
      // during binding, the listener writes into this row's Map and not the previous row's.
      selectView.setTag(new Integer(position));
      ((CheckBox)selectView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        public void onCheckedChanged(CompoundButton button, boolean checked)
        {
          ResultLogAdapter.this.getItem((Integer)button.getTag()).put(KeyDecoder.decode(""), checked ? "" : StringDecoder.decode(""));
        }
      });
      ((CheckBox)selectView).setChecked("".equals(item.get(KeyDecoder.decode(""))));
    }
    return view;
  }
}
