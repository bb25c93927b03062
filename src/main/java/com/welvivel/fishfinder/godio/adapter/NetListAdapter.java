/*
 * Supplies the rows of a network list, reusing each inflated row through a holder stored in its
 * tag. Items with nType 0 show only their SSID, plus a check icon on the one row whose position
 * equals nLanId; other items show name, MAC, a connection hint with an online or offline label,
 * and an icon chosen by nLevel. Every row's connect button is tagged with its position and sent to
 * the click listener given at construction, so that listener can find the item. Text typed into
 * any row's password field lands in one shared field that getPwd returns.
 */
package com.welvivel.fishfinder.godio.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivel.fishfinder.godio.R;
import com.welvivel.fishfinder.godio.tools.ContextUtil;
import com.welvivel.fishfinder.godio.tools.LanguageMg;
import com.welvivel.fishfinder.info.NetItemInfo;

import java.util.ArrayList;

public class NetListAdapter extends ArrayAdapter<NetItemInfo> {
    /**
     * getView reads items straight from this reference rather than through getItem, so it must be
     * the same list given to super.
     */
    private ArrayList<NetItemInfo> mData;
    private View.OnClickListener mListener;
    /**
     * One value for the whole adapter, not one per row: it holds the full text of whichever
     * password field changed last, and stays empty until the user types.
     */
    private String pwd = "";
    /**
     * Read on every getView call and compared with the row position, so a new value shows on the
     * next redraw; left at 0, the first nType 0 row gets the check icon.
     */
    public int nLanId;

    public NetListAdapter(Context context, ArrayList<NetItemInfo> data, View.OnClickListener listener) {
        super(context, R.layout.net_item_view, data);
        mData = data;
        mListener = listener;
    }
    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public NetItemInfo getItem(int position) {
        return super.getItem(position);
    }
    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    public class HolderView {
        TextView mName;
        TextView mMac;
        TextView mState;
        ImageView mIcon;
        ImageButton mConnBtn;
        EditText mPwdEdit;
        RelativeLayout mLayout;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        View view;
        // Only new rows are inflated and wired; a recycled convertView keeps the holder, click
        // listener and text watcher from its first creation, so each view gets its listeners once.
        if(convertView == null) {
            view = LayoutInflater.from(ContextUtil.getContext()).inflate(R.layout.net_item_view, null);
            holder = new HolderView();

            holder.mName = (TextView) view.findViewById(R.id.name_txt);
            holder.mMac = (TextView) view.findViewById(R.id.mac_txt);
            holder.mState = (TextView) view.findViewById(R.id.conn_state_txt);
            holder.mIcon = (ImageView) view.findViewById(R.id.signal_state_img);
            holder.mLayout = (RelativeLayout) view.findViewById(R.id.pwd_layout);
            holder.mPwdEdit = (EditText) view.findViewById(R.id.pwd_edit);
            holder.mConnBtn = (ImageButton) view.findViewById(R.id.conn_wifi_btn);
            // The same listener serves every row; it tells rows apart by the position tag set
            // during binding below.
            holder.mConnBtn.setOnClickListener(mListener);
            holder.mPwdEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change replaces pwd with the field's whole text, so typing "ab" leaves
                    // "ab", and a later edit in another row overwrites it.
                    pwd = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (HolderView) view.getTag();
        }
        // With no data the view is returned without any binding.
        if(mData != null && mData.size() > 0) {
            // Visibility is set in both branches because a recycled view still carries the
            // previous row's state; 1 shows the password area and any other value hides it.
            if(mData.get(position).nShowPwdInput == 1) {
                holder.mLayout.setVisibility(View.VISIBLE);
            } else {
                holder.mLayout.setVisibility(View.GONE);
            }
            if(mData.get(position).nType == 0) {
                holder.mConnBtn.setTag(position);
                holder.mName.setText(mData.get(position).SSID);
                holder.mState.setText("");
                holder.mMac.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether
                // or not the row is checked.
                if(position == nLanId) {
                    holder.mIcon.setImageResource(R.drawable.conn_ok);
                    holder.mIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.mIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mConnBtn.setTag(position);
                holder.mName.setText(mData.get(position).sName);
                holder.mMac.setVisibility(View.VISIBLE);
                holder.mMac.setText(mData.get(position).sMac);

                // nDisable 0 picks the offline label and any other value the online one, appended
                // in brackets: a hint "H" becomes "H[" + offline text + "]".
                if (mData.get(position).nDisable == 0) {
                    String status = LanguageMg.getOb().getString(R.string.offline);
                    holder.mState.setText(mData.get(position).sConnHint + "[" + status + "]");
                } else {
                    String status = LanguageMg.getOb().getString(R.string.online);
                    holder.mState.setText(mData.get(position).sConnHint + "[" + status + "]");
                }

                // Level 0 hides the icon and 1 shows it; any other level leaves the icon as the
                // recycled view last had it.
                int n = mData.get(position).nLevel;
                if (n == 0) {
                    holder.mIcon.setImageResource(R.drawable.conn_ok);
                    holder.mIcon.setVisibility(View.INVISIBLE);
                } else if (n == 1) {
                    holder.mIcon.setImageResource(R.drawable.conn_ok);
                    holder.mIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }

    /**
     * Returns the latest text from any row's password field, or "" if none was typed.
     */
    public String getPwd() {
        return pwd;
    }
}
