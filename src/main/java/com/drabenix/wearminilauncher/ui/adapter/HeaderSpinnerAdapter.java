/*
 * Feeds the watch picker with the connected wearable nodes and labels each one. refreshNodeNames
 * parses the saved node-name map into mNodeNames and redraws; getNodeName and getView read that
 * map, so call refreshNodeNames again after the preference changes. The node list is held as
 * passed, not copied, and getNodes hands back that same list.
 */
package com.drabenix.wearminilauncher.ui.adapter;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabenix.wearminilauncher.core.WatchNodeName;
import com.google.android.gms.wearable.Node;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * The connected watches, for the watch picker of the settings screen. A watch is shown by the
 * name it sent (pref "node_names", JSON map node id → WatchNodeName), else by its display name.
 */
public class HeaderSpinnerAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Node> mNodes;
    private HashMap<String, WatchNodeName> mNodeNames;

    public HeaderSpinnerAdapter(Context context, List<Node> nodes) {
        mContext = context;
        mNodes = nodes;
        refreshNodeNames();
    }

    public List<Node> getNodes() {
        return mNodes;
    }

    public void refreshNodeNames() {
        // A missing preference reads as an empty string; whether Gson then returns null or throws,
        // the map below falls back to empty, so lookups never meet a null map.
        String json = PreferenceManager.getDefaultSharedPreferences(mContext).getString("node_names", "");
        HashMap<String, WatchNodeName> names = null;
        try {
            names = new Gson().fromJson(json, new TypeToken<HashMap<String, WatchNodeName>>() {
            }.getType());
        } catch (Exception ignored) {
        }
        mNodeNames = names != null ? names : new HashMap<String, WatchNodeName>();
        notifyDataSetChanged();
    }

    public String getNodeName(Node node) {
        WatchNodeName nodeName = mNodeNames.get(node.getId());
        // A stored entry with a null or empty name counts as absent, and the node's own display
        // name is used instead.
        if (nodeName != null && nodeName.name != null && !nodeName.name.isEmpty()) {
            return nodeName.name;
        }
        return node.getDisplayName();
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_spinner_item is a single TextView, hence the cast below; BaseAdapter also uses
        // this same view for the drop-down list.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        ((TextView) convertView).setText(getNodeName(mNodes.get(position)));
        return convertView;
    }
}
