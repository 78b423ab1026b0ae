/*
 * Drives the phone-side watch-face screen: the user picks one of four faces ("wmw", "moto",
 * "huawei", "asus"), and the pick is highlighted, saved under "watch_face" in the default shared
 * preferences, and sent to the current Wear node. The fragment also shows a preview photo for the
 * selected face on the connected watch, plus promotional banners and a grid of store watch faces.
 * Preview and highlight are refreshed by applyWatchFace whenever the node changes, a face name
 * arrives over EventBus, or the user clicks a card. The "form_factor" preference picks round or
 * square card images. Listeners registered in onCreate are released in onDestroy, and the views
 * bound in onCreateView are null until then.
 */
package com.drabenix.wearminilauncher.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.github.mrengineer13.snackbar.SnackBar;
import com.google.android.gms.wearable.Node;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabenix.wearminilauncher.R;
import com.drabenix.wearminilauncher.WatchFacePromotion;
import com.drabenix.wearminilauncher.WatchFacePromotion.ImageLink;
import com.drabenix.wearminilauncher.core.ResourceDownloader;
import com.drabenix.wearminilauncher.core.WatchNodeName;
import com.drabenix.wearminilauncher.core.WearApiHelper;
import com.drabenix.wearminilauncher.core.bus.WatchFaceReceivedEvent;
import com.drabenix.wearminilauncher.ui.activity.WSettingsActivity;
import com.drabenix.wearminilauncher.util.GAHelper;
import com.drabenix.wearminilauncher.utils.BitmapHolder;
import com.drabenix.wearminilauncher.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.renrifen.watchface.miniwatchface.AsusSettingActivity;
import com.renrifen.watchface.miniwatchface.HuaWeiSettingActivity;
import com.renrifen.watchface.miniwatchface.MotoSettingActivity;
import com.renrifen.watchface.miniwatchface.WMWSettingActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as a listener for Wear node changes and shared preference changes, and receives
 * WatchFaceReceivedEvent through EventBus's onEventMainThread naming convention.
 */
public class WatchFaceFragment extends Fragment
        implements WearApiHelper.NodeChangedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "WatchFaceFragment";

    /**
     * Preview table scanned in array order by applyWatchFace, where the first match wins. An entry
     * matches when the lowercased node name contains its lowercased device name and its face key
     * equals the selected face exactly. Order matters for overlapping names: a node name
     * containing "g watch r" with face "wmw" reaches the "G Watch R"/"wmw" entry before any "G
     * Watch" entry, so it gets the R photo. A name containing "lg watch urbane" stops at the "LG
     * Watch Urbane" rows, which come before the "G Watch" rows that would also match.
     */
    private final WatchItem[] watchItems = new WatchItem[]{
            // asus
            new WatchItem("ZenWatch", R.drawable.preview_moto_360, "asus", "https://images.example" +
                    "/preview-images-v1/asus0.jpg"),
            new WatchItem("ZenWatch", R.drawable.preview_moto_360, "wmw", "https://images.example" +
                    "/preview-images-v1/asus1.jpg"),
            new WatchItem("ZenWatch", R.drawable.preview_moto_360, "moto", "https://images.example" +
                    "/preview-images-v1/asus2.jpg"),
            new WatchItem("ZenWatch", R.drawable.preview_moto_360, "huawei", "https://images.example" +
                    "/preview-images-v1/asus3.jpg"),

            // huawei
            new WatchItem("HUAWEI WATCH", R.drawable.preview_moto_360, "huawei", "https://images.example" +
                    "/preivew-images/huawei.jpg"),
            new WatchItem("HUAWEI WATCH", R.drawable.preview_moto_360, "wmw", "https://images.example" +
                    "/preivew-images/huawei2.jpg"),
            new WatchItem("HUAWEI WATCH", R.drawable.preview_moto_360, "moto",
                    "https://images.example/preivew-images/huawei3.jpg"),
            new WatchItem("HUAWEI WATCH", R.drawable.preview_moto_360, "asus", "https://images.example" +
                    "/preview-images-v1/huawei.jpg"),

            // lg urbane
            new WatchItem("LG Watch Urbane", R.drawable.preview_moto_360, "wmw",
                    "https://images.example/preivew-images/LG+Watch+Urbane2.jpg"),
            new WatchItem("LG Watch Urbane", R.drawable.preview_moto_360, "huawei",
                    "https://images.example/preivew-images/LG+Watch+Urbane.jpg"),
            new WatchItem("LG Watch Urbane", R.drawable.preview_moto_360, "moto",
                    "https://images.example/preivew-images/LG+Watch+Urbane3.jpg"),
            new WatchItem("LG Watch Urbane", R.drawable.preview_moto_360, "asus", "https://images.example" +
                    "/preview-images-v1/LG+Watch+Urbane2.jpg"),

            // lg urbane
            new WatchItem("LG Urbane", R.drawable.preview_moto_360, "wmw",
                    "https://images.example/preivew-images/LG+Watch+Urbane2.jpg"),
            new WatchItem("LG Urbane", R.drawable.preview_moto_360, "huawei",
                    "https://images.example/preivew-images/LG+Watch+Urbane.jpg"),
            new WatchItem("LG Urbane", R.drawable.preview_moto_360, "moto",
                    "https://images.example/preivew-images/LG+Watch+Urbane3.jpg"),
            new WatchItem("LG Urbane", R.drawable.preview_moto_360, "asus", "https://images.example" +
                    "/preview-images-v1/LG+Watch+Urbane2.jpg"),

            // G Watch R
            new WatchItem("G Watch R", R.drawable.preview_moto_360, "wmw",
                    "https://images.example/preivew-images/LG-G-WATCH-R1a.jpg"),
            new WatchItem("G Watch R", R.drawable.preview_moto_360, "moto",
                    "https://images.example/preivew-images/LG-G-WATCH-R1a2.jpg"),
            new WatchItem("G Watch R", R.drawable.preview_moto_360, "huawei",
                    "https://images.example/preivew-images/LG-G-WATCH-R1a3.jpg"),
            new WatchItem("G Watch R", R.drawable.preview_moto_360, "asus", "https://images.example" +
                    "/preview-images-v1/LG-G-WATCH-R1a.jpg"),

            // G Watch
            new WatchItem("G Watch", R.drawable.preview_moto_360, "wmw",
                    "https://images.example/preivew-images/LG+G+Watch.jpg"),
            new WatchItem("G Watch", R.drawable.preview_moto_360, "huawei",
                    "https://images.example/preivew-images/LG+G+Watch2.jpg"),
            new WatchItem("G Watch", R.drawable.preview_moto_360, "moto",
                    "https://images.example/preivew-images/LG+G+Watch3.jpg"),
            new WatchItem("G Watch", R.drawable.preview_moto_360, "asus", "https://images.example" +
                    "/preview-images-v1/LG+G+Watch.jpg"),

            // Moto 360
            new WatchItem("Moto 360", R.drawable.preview_moto_360, "moto",
                    "https://images.example/preivew-images/moto+360.jpg"),
            new WatchItem("Moto 360", R.drawable.preview_moto_360, "huawei",
                    "https://images.example/preivew-images/moto+360+1.jpg"),
            new WatchItem("Moto 360", R.drawable.preview_moto_360, "wmw",
                    "https://images.example/preivew-images/moto+360+2.jpg"),
            new WatchItem("Moto 360", R.drawable.preview_moto_360, "asus", "https://images.example" +
                    "/preview-images-v1/moto+360+2.jpg"),

            // Gear 2
            new WatchItem("Gear 2", R.drawable.preview_moto_360, "wmw",
                    "https://images.example/preivew-images/samsung+2.jpg"),
            new WatchItem("Gear 2", R.drawable.preview_moto_360, "moto",
                    "https://images.example/preivew-images/samsung+4.jpg"),
            new WatchItem("Gear 2", R.drawable.preview_moto_360, "huawei",
                    "https://images.example/preivew-images/samsung+3.jpg"),
            new WatchItem("Gear 2", R.drawable.preview_moto_360, "asus", "https://images.example" +
                    "/preview-images-v1/samsung+2.jpg"),

            // Gear Live
            new WatchItem("Gear Live", R.drawable.preview_moto_360, "wmw",
                    "https://images.example/preivew-images/samsung+gear+live.jpg"),
            new WatchItem("Gear Live", R.drawable.preview_moto_360, "huawei",
                    "https://images.example/preivew-images/samsung+gear+live1.jpg"),
            new WatchItem("Gear Live", R.drawable.preview_moto_360, "moto",
                    "https://images.example/preivew-images/samsung+gear+live2.jpg"),
            new WatchItem("Gear Live", R.drawable.preview_moto_360, "asus", "https://images.example" +
                    "/preview-images-v1/samsung+gear+live.jpg"),

            // Sony Smart Watch 3
            new WatchItem("SmartWatch 3", R.drawable.preview_moto_360, "wmw",
                    "https://images.example/preivew-images/sony+smart+watch.jpg"),
            new WatchItem("SmartWatch 3", R.drawable.preview_moto_360, "huawei",
                    "https://images.example/preivew-images/sony+smart+watch1.jpg"),
            new WatchItem("SmartWatch 3", R.drawable.preview_moto_360, "moto",
                    "https://images.example/preivew-images/sony+smart+watch2.jpg"),
            new WatchItem("SmartWatch 3", R.drawable.preview_moto_360, "asus", "https://images.example" +
                    "/preview-images-v1/sony+smart+watch.jpg")
    };

    /**
     * Default shared preferences, bound in onCreate; read for "watch_face" and "form_factor", and
     * written on every card click.
     */
    private SharedPreferences mSP;
    /**
     * Non-null only while the "set a watch face" prompt is on screen, which keeps it to a single
     * prompt at a time.
     */
    private SnackBar snackBar;
    /**
     * The four face cards; disposeClick marks exactly one of them selected and raised when given
     * one of these views.
     */
    private View mWMWSetting;
    private View mMotoSetting;
    private View mHuaweiSetting;
    private View mAsusSetting;
    /**
     * Per-card settings icons, shown only on the selected card; clicking one opens that face's
     * settings screen.
     */
    private View mWMWSettingIcon;
    private View mMotoSettingIcon;
    private View mHuaweiSettingIcon;
    private View mAsusSettingIcon;
    /**
     * Large preview of the selected face on the connected watch; applyWatchFace writes it and
     * onChanged uses it to tell whether the views are bound.
     */
    private ImageView mPreviewImage;
    /**
     * Per-face card thumbnails, switched between round and square art by applyShapeDetected.
     */
    private ImageView mWMWPreview;
    private ImageView mMotoPreview;
    private ImageView mHuaweiPreview;
    private ImageView mAsusPreview;
    /**
     * Banner pager and its dot indicator, filled by initWatchFacePromotion.
     */
    private ViewPager mPager;
    private CirclePageIndicator mPageIndicator;
    private GridView mGooglePlayGridView;
    private View mGooglePlayTitle;

    /**
     * Called by WearApiHelper when the current node changes. A null node or unbound views (before
     * onCreateView) skip the refresh.
     */
    @Override
    public void onChanged(Node currentNode) {
        if(currentNode != null && mPreviewImage != null)
            applyWatchFace();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the shape preference matters here; "watch_face" changes are ignored because each
        // click handler calls applyWatchFace itself.
        if (key.equals("form_factor"))
            applyShapeDetected();
    }

    /**
     * Swaps the four card thumbnails between round and square artwork to match the stored form
     * factor.
     */
    private void applyShapeDetected() {
        // A missing preference counts as round.
        boolean round = mSP.getBoolean("form_factor", true);
        // Each view is null-checked because this can run from the preference listener registered
        // in onCreate, before onCreateView has bound the views.
        if (round) {
            if (null != mWMWPreview)
                mWMWPreview.setImageResource(R.drawable.ic_watch_face_circular);
            if (null != mMotoPreview)
                mMotoPreview.setImageResource(R.drawable.ic_watch_face_360_circular);
            if (null != mHuaweiPreview)
                mHuaweiPreview.setImageResource(R.drawable.ic_watch_face_huawei_circular);
            if (null != mAsusPreview)
                mAsusPreview.setImageResource(R.drawable.ic_watch_face_asus_circular);
        } else {
            if (null != mWMWPreview)
                mWMWPreview.setImageResource(R.drawable.ic_watch_face);
            if (null != mMotoPreview)
                mMotoPreview.setImageResource(R.drawable.ic_watch_face_360);
            if (null != mHuaweiPreview)
                mHuaweiPreview.setImageResource(R.drawable.ic_watch_face_huawei);
            if (null != mAsusPreview)
                mAsusPreview.setImageResource(R.drawable.ic_watch_face_asus);
        }
    }

    /**
     * Syncs the UI with the stored face: highlights its card, then picks a preview photo for the
     * current node from watchItems. The local placeholder drawable is set first, and the remote
     * photo replaces it only after Picasso has fetched it.
     */
    private void applyWatchFace() {
        // An absent preference falls back to "wmw", the same card the default branch below
        // highlights for unknown values.
        String watchface = mSP.getString("watch_face", "wmw");
        // Runs before the try block and the node check, so the highlight updates even when no node
        // is connected.
        switch (watchface) {
            case "wmw":
                disposeClick(mWMWSetting);
                break;
            case "moto":
                disposeClick(mMotoSetting);
                break;
            case "huawei":
                disposeClick(mHuaweiSetting);
                break;
            case "asus":
                disposeClick(mAsusSetting);
                break;
            default:
                disposeClick(mWMWSetting);
                break;
        }
        // Any exception from here on, such as bad JSON, a null display name or a missing name
        // field, ends the method quietly. The highlight stays and the preview keeps its current
        // image.
        try {
            // Stored map from node id to a WatchNodeName record, serialized with Gson; "{}" yields
            // an empty map, so the lookup loop below does nothing.
            String nodeNamesS  = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("node_names","{}");
            final Gson gson = new Gson();
            final Type listType = new TypeToken<HashMap<String, WatchNodeName>>() {
            }.getType();
            // The TypeToken subclass keeps the generic HashMap type, so Gson builds WatchNodeName
            // values rather than untyped maps.
            HashMap<String, WatchNodeName> nodeNames = gson.fromJson(nodeNamesS, listType);
            Node node = WearApiHelper.getInstance(getActivity())
                    .getCurrentNode();
            // With no connected node there is nothing to match, and the preview stays as it was.
            if (null == node)
                return;
            // The node's display name is the default match key; it is lowercased because matching
            // below is case-insensitive.
            String nodename = node.getDisplayName().toLowerCase();
            for(String id : nodeNames.keySet()) {
                // Only a stored name flagged isFromWatch replaces the display name, and only for
                // the entry whose key equals the current node id.
                if (id.equals(node.getId()) && nodeNames.get(id).isFromWatch) {
                    nodename = nodeNames.get(id).name.toLowerCase();
                    break;
                }
            }
            // If no entry matches, the preview image is left untouched.
            for (int i = 0; i < watchItems.length; i++) {
                if (nodename.contains(watchItems[i].name.toLowerCase()) && watchItems[i].watchFaceName.equals(watchface)) {
                    // Sets the bundled placeholder right away, so the view shows something while
                    // the remote photo loads.
                    mPreviewImage.setImageResource(watchItems[i].resId);
                    // The table URL is passed through Utils.toRemoteUrl, and that result is what
                    // gets fetched and displayed.
                    final String url = Utils.toRemoteUrl(watchItems[i].url);
                    // fetch() only warms Picasso's cache. The second load in onSuccess then fills
                    // mPreviewImage from that cache, and a failed fetch leaves the placeholder in
                    // place.
                    Picasso.with(getActivity()).load(Uri.parse(url)).fetch(new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                // The callback can run after the fragment is detached, when
                                // getActivity() may be null; the catch swallows that case.
                                Picasso.with(getActivity()).load(Uri.parse(url)).into(mPreviewImage);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError() {
                        }
                    });
                    // Stops at the first match, which is why the table order above decides
                    // overlapping device names.
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Registration order here is mirrored by the unregistration in onDestroy: EventBus, then the
     * preference listener, then the WearApiHelper node listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        mSP = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Lets applyShapeDetected react to "form_factor" edits made anywhere in the app while the
        // fragment exists.
        mSP.registerOnSharedPreferenceChangeListener(this);
        WearApiHelper.getInstance(getActivity())
                .addListener(this);
        // Starts preloading the settings background bitmap through BitmapHolder so the face
        // settings screens have it ready.
        BitmapHolder.preloadWatchFaceSettingBg(getActivity());
    }

    /**
     * Unregisters everything added in onCreate. Otherwise EventBus, the preferences and the
     * WearApiHelper instance would keep calling into this destroyed fragment.
     */
    @Override
    public void onDestroy() {
        mSP.unregisterOnSharedPreferenceChangeListener(this);
        EventBus.getDefault().unregister(this);
        WearApiHelper.getInstance(getActivity())
                .removeListener(this);
        super.onDestroy();
    }

    /**
     * Called on the main thread with the face name the watch reports. "unkown" (spelled as the
     * sender uses it) means no face of this app is active.
     */
    public void onEventMainThread(WatchFaceReceivedEvent event) {
        String name = event.getName();
        // The prompt appears only if none is already showing and
        // WSettingsActivity.currentPageIndex is 2. Otherwise an "unkown" event is dropped, and the
        // preview and snackbar are left alone.
        if ("unkown".equals(name) && null == snackBar && WSettingsActivity.currentPageIndex == 2) {
            // Builds a prompt whose "go" action opens the companion app's status screen, where the
            // user can pick a watch face.
            snackBar = new SnackBar.Builder(getActivity()).withMessageId(
                            R.string.please_set_watch_face)
                    .withActionMessageId(R.string.go)
                    .withTextColorId(R.color.blue_primary_light)
                    .withOnClickListener(new SnackBar.OnMessageClickListener() {
                        @Override
                        public void onMessageClick(Parcelable parcelable) {
                            try {
                                Intent intent = new Intent();
                                // Uses an explicit package and class name. If the app or activity
                                // is missing, startActivity throws and the catch drops the click
                                // silently.
                                intent.setPackage("com.google.android.wearable.app");
                                intent.setClassName("com.google.android.wearable.app",
                                        "com.google.android.clockwork.companion.StatusActivity");
                                startActivity(intent);
                            } catch (Exception e) {
                            }
                        }
                    })
                    .withDuration((short) 0)
                    .show();
        } else if (!"unkown".equals(name)) {
            // A real face name refreshes the highlight and preview, then dismisses any open prompt
            // and clears the field so a later "unkown" event can show it again.
            applyWatchFace();
            if (null != snackBar) {
                snackBar.hide();
                snackBar = null;
            }
        }
    }

    /**
     * Binds every view field first, because initWatchFacePromotion and the click handlers use the
     * pager, indicator and grid fields. Then wires the clicks, and finally applies the shape and
     * face state once the views exist.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_watchface, container, false);
        mPreviewImage = (ImageView) root.findViewById(R.id.previewImg);
        mWMWSetting = root.findViewById(R.id.wmwSetting);
        mMotoSetting = root.findViewById(R.id.motoSetting);
        mHuaweiSetting = root.findViewById(R.id.huaweiSetting);
        mAsusSetting = root.findViewById(R.id.asusSetting);
        mWMWSettingIcon = root.findViewById(R.id.wmwSettingIcon);
        mMotoSettingIcon = root.findViewById(R.id.motoSettingIcon);
        mHuaweiSettingIcon = root.findViewById(R.id.huaweiSettingIcon);
        mAsusSettingIcon = root.findViewById(R.id.asusSettingIcon);
        mWMWPreview = (ImageView) root.findViewById(R.id.wmwPreview);
        mMotoPreview = (ImageView) root.findViewById(R.id.motoPreview);
        mHuaweiPreview = (ImageView) root.findViewById(R.id.huaweiPreview);
        mAsusPreview = (ImageView) root.findViewById(R.id.asusPreview);
        mGooglePlayGridView = (GridView) root.findViewById(R.id.google_play_gridview);
        mPageIndicator = (CirclePageIndicator) root.findViewById(R.id.page_indicator);
        mPager = (ViewPager) root.findViewById(R.id.banner_pager);
        mGooglePlayTitle = root.findViewById(R.id.google_play_title);
        // Must follow the pager, indicator, grid and title lookups, which it dereferences.
        initWatchFacePromotion();
        // Each card click runs the same four steps: highlight, save the preference, send
        // "/SWITCH_WATCH_FACE" with the face name's bytes to the current node, then refresh the
        // preview.
        mWMWSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disposeClick(view);
                // apply() updates the in-memory preferences at once, so the applyWatchFace call
                // below already reads the new value even though the disk write is asynchronous.
                mSP.edit().putString("watch_face", "wmw").apply();
                WearApiHelper.getInstance(view.getContext())
                        .sendMessageToCurrentNode("/SWITCH_WATCH_FACE", "wmw".getBytes(), null);
                // Reruns disposeClick through the switch, which repeats the highlight with the
                // same result, and then updates the preview photo.
                applyWatchFace();
            }
        });
        mMotoSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disposeClick(view);
                mSP.edit().putString("watch_face", "moto").apply();
                WearApiHelper.getInstance(view.getContext())
                        .sendMessageToCurrentNode("/SWITCH_WATCH_FACE", "moto".getBytes(), null);
                applyWatchFace();
            }
        });
        mHuaweiSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disposeClick(view);
                mSP.edit().putString("watch_face", "huawei").apply();
                WearApiHelper.getInstance(view.getContext())
                        .sendMessageToCurrentNode("/SWITCH_WATCH_FACE", "huawei".getBytes(), null);
                applyWatchFace();
            }
        });
        mAsusSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disposeClick(view);
                mSP.edit().putString("watch_face", "asus").apply();
                WearApiHelper.getInstance(view.getContext())
                        .sendMessageToCurrentNode("/SWITCH_WATCH_FACE", "asus".getBytes(), null);
                applyWatchFace();
            }
        });
        // Settings icons open the face's own settings activity and also make that face the
        // selected one, saving and sending it as a card click would.
        mWMWSettingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WMWSettingActivity.class);
                startActivity(intent);
                mSP.edit().putString("watch_face", "wmw").apply();
                WearApiHelper.getInstance(view.getContext())
                        .sendMessageToCurrentNode("/SWITCH_WATCH_FACE", "wmw".getBytes(), null);
                applyWatchFace();
            }
        });
        mMotoSettingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MotoSettingActivity.class);
                startActivity(intent);
                mSP.edit().putString("watch_face", "moto").apply();
                WearApiHelper.getInstance(view.getContext())
                        .sendMessageToCurrentNode("/SWITCH_WATCH_FACE", "moto".getBytes(), null);
                applyWatchFace();
            }
        });
        // Unlike the two icon handlers above, this one and the next save and send the face without
        // calling applyWatchFace.
        mHuaweiSettingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), HuaWeiSettingActivity.class);
                startActivity(intent);
                mSP.edit().putString("watch_face", "huawei").apply();
                WearApiHelper.getInstance(view.getContext())
                        .sendMessageToCurrentNode("/SWITCH_WATCH_FACE", "huawei".getBytes(), null);
            }
        });
        mAsusSettingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AsusSettingActivity.class);
                startActivity(intent);
                mSP.edit().putString("watch_face", "asus").apply();
                WearApiHelper.getInstance(view.getContext())
                        .sendMessageToCurrentNode("/SWITCH_WATCH_FACE", "asus".getBytes(), null);
            }
        });
        // Static promotion tile: logs an analytics event, then opens a store page through
        // ACTION_VIEW.
        root.findViewById(R.id.promotion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.sendEvent(v.getContext(), "Other", "click", "bigbang");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play" +
                        ".google.com/store/apps/details?id=com.renrifen.watchface.bigbang"));
                startActivity(browserIntent);
            }
        });
        // Both run last so that every view they touch has been bound; this applies the stored
        // shape and face to the new view tree.
        applyShapeDetected();
        applyWatchFace();
        return root;
    }

    /**
     * Fills the banner pager and store-faces grid from a WatchFacePromotion. It uses the one built
     * from the context and falls back to the default promotion when that returns null.
     */
    private void initWatchFacePromotion() {
        // Banner and grid clicks read the ImageLink stored as the clicked view's tag, open its
        // action_url, and log it under different analytics categories.
        final View.OnClickListener bannerOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLink imageLink = (ImageLink)v.getTag();
                // Clicks on a link without action_url do nothing.
                if (imageLink instanceof ImageLink && imageLink.action_url != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(imageLink.action_url));
                    // NEW_TASK lets the viewer start as its own task.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    // Analytics needs an attached activity; once the fragment is detached the link
                    // still opens but the event is skipped.
                    Activity activity = getActivity();
                    if (activity != null) {
                        GAHelper.sendEvent(activity, "Banner", imageLink.action_url);
                    }
                }
            }
        };
        final View.OnClickListener googlePlayWatchOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLink imageLink = (ImageLink)v.getTag();
                if (imageLink instanceof ImageLink && imageLink.action_url != null) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(imageLink.action_url));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    Activity activity = getActivity();
                    if (activity != null) {
                        GAHelper.sendEvent(activity, "Google Play Watch", imageLink.action_url);
                    }
                }
            }
        };

        WatchFacePromotion promotion = WatchFacePromotion.newFromContext(getActivity());
        if (promotion == null) {
            // use default promotion
            promotion = WatchFacePromotion.loadDefaultWatchFacePromotion();
        }

        // Banner views are all built up front and kept in this list; MyViewPagerAdapter only
        // attaches and detaches them.
        final List<View> banners = new ArrayList<View>(promotion.banners.size());;
        for (ImageLink imageLink : promotion.banners) {
            View v = View.inflate(getActivity(), R.layout.banner_layout, null);
            final ImageView imageView = (ImageView)v.findViewById(R.id.banner_image);
            imageView.setOnClickListener(bannerOnClickListener);
            imageView.setTag(imageLink);
            // A positive bundled resource id wins over image_url. With neither, the banner keeps
            // the layout's default image.
            if (imageLink.image_resource_id > 0) {
                imageView.setImageResource(imageLink.image_resource_id);
            } else if (imageLink.image_url != null) {
                // Downloads the banner image to a file, then decodes it. A failed download or an
                // undecodable file leaves the image view as it was.
                ResourceDownloader resourceDownloader = new ResourceDownloader(getActivity(), new ResourceDownloader.DownloadCallback() {
                    @Override
                    public void onProgressUpdated(long currentFileSize, long totalFileSize) {

                    }

                    @Override
                    public void onCompleted(boolean success, File resourceFile) {
                        if (success) {
                            Bitmap bitmap = BitmapFactory.decodeFile(resourceFile.getAbsolutePath());
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
                // Each banner with only a URL gets its own downloader, started here during view
                // creation.
                resourceDownloader.start(imageLink.image_url);
            }
            banners.add(v);
        }

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter(banners);
        mPager.setAdapter(myViewPagerAdapter);
        mPageIndicator.setViewPager(mPager);
        // Dots are hidden for zero or one banner, since there is nothing to page between.
        if (banners.size() < 2) {
            mPageIndicator.setVisibility(View.GONE);
        } else {
            mPageIndicator.setVisibility(View.VISIBLE);
        }

        // The grid and its title are shown only for a non-null, non-empty watchfaces list and
        // hidden otherwise.
        if (promotion.watchfaces != null && !promotion.watchfaces.isEmpty()) {
            final List<ImageLink> watchfaces = promotion.watchfaces;
            // Minimal adapter: rows are produced only by getView, and getItem and getItemId are
            // not used to find data.
            mGooglePlayGridView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return watchfaces.size();
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Rows are recycled through ViewHolder. The tag, the listener and the image are
                    // set again on every bind, so a reused view never carries the previous item's
                    // link or picture.
                    ViewHolder holder;
                    if (convertView == null) {
                        convertView = View.inflate(getActivity(), R.layout.google_play_watch_face_layout, null);
                        holder = new ViewHolder();
                        holder.imageView = (ImageView)convertView.findViewById(R.id.image);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder)convertView.getTag();
                    }

                    // Binding is keyed by position into the captured list, with the row's image
                    // tag set to the item for both click handling and the stale-download check.
                    final ImageLink imageLink = watchfaces.get(position);
                    holder.imageView.setTag(imageLink);
                    holder.imageView.setOnClickListener(googlePlayWatchOnClickListener);
                    // Same precedence as the banners: a bundled resource first, then a download.
                    if (imageLink.image_resource_id > 0) {
                        holder.imageView.setImageResource(imageLink.image_resource_id);
                    } else if (imageLink.image_url != null) {
                        // Clears the recycled picture at once, so the previous item's image does
                        // not show while this one downloads.
                        holder.imageView.setImageDrawable(null);
                        // Final copy of the holder so the anonymous callback can capture it.
                        final ViewHolder holder1 = holder;
                        ResourceDownloader resourceDownloader = new ResourceDownloader(getActivity(), new ResourceDownloader.DownloadCallback() {
                            @Override
                            public void onProgressUpdated(long currentFileSize, long totalFileSize) {

                            }

                            @Override
                            public void onCompleted(boolean success, File resourceFile) {
                                // The row may have been rebound to another item meanwhile.
                                if (success && holder1.imageView.getTag() == imageLink) {
                                    // Decoding can yield null for a bad file, and then the row's
                                    // image view is simply cleared.
                                    Bitmap bitmap = BitmapFactory.decodeFile(resourceFile.getAbsolutePath());
                                    holder1.imageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                        resourceDownloader.start(imageLink.image_url);
                    }

                    return convertView;
                }

                // Caches the row's image view so recycled rows skip findViewById.
                class ViewHolder {
                    ImageView imageView;
                }
            });
            mGooglePlayGridView.setVisibility(View.VISIBLE);
            mGooglePlayTitle.setVisibility(View.VISIBLE);
        } else {
            mGooglePlayGridView.setVisibility(View.GONE);
            mGooglePlayTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Makes v the only selected card: resets all four cards (unselected, elevation 0, icon
     * hidden), then selects, raises and shows the icon of whichever card v is. A v that is none of
     * the four leaves every card plain.
     */
    private void disposeClick(View v) {
        // Before onCreateView the card fields are null; the NullPointerException that follows is
        // caught and nothing changes.
        try {
            mWMWSetting.setSelected(false);
            mMotoSetting.setSelected(false);
            mHuaweiSetting.setSelected(false);
            mAsusSetting.setSelected(false);
            ViewCompat.setElevation(mWMWSetting, 0);
            ViewCompat.setElevation(mMotoSetting, 0);
            ViewCompat.setElevation(mHuaweiSetting, 0);
            ViewCompat.setElevation(mAsusSetting, 0);
            mWMWSettingIcon.setVisibility(View.GONE);
            mMotoSettingIcon.setVisibility(View.GONE);
            mHuaweiSettingIcon.setVisibility(View.GONE);
            mAsusSettingIcon.setVisibility(View.GONE);
            // Compares by identity against the bound fields, which is why click handlers pass the
            // clicked view itself.
            if (v == mWMWSetting) {
                mWMWSetting.setSelected(true);
                ViewCompat.setElevation(mWMWSetting, 10);
                mWMWSettingIcon.setVisibility(View.VISIBLE);
            } else if (v == mMotoSetting) {
                mMotoSetting.setSelected(true);
                ViewCompat.setElevation(mMotoSetting, 10);
                mMotoSettingIcon.setVisibility(View.VISIBLE);
            } else if (v == mHuaweiSetting) {
                mHuaweiSetting.setSelected(true);
                ViewCompat.setElevation(mHuaweiSetting, 10);
                mHuaweiSettingIcon.setVisibility(View.VISIBLE);
            } else if (v == mAsusSetting) {
                mAsusSetting.setSelected(true);
                ViewCompat.setElevation(mAsusSetting, 10);
                mAsusSettingIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Pager over a fixed list of prebuilt views. Each page's key object is its own view, so
     * isViewFromObject is an identity check.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page's view but keeps it in the list, so instantiateItem can add the
            // same view again later.
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the view at index 0; the pager lays pages out by position, so insertion order
            // within the container does not matter here.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * One row of the preview table. name is the device-name substring, watchFaceName the exact
     * face key, resId the placeholder shown first, and url the photo path given to
     * Utils.toRemoteUrl.
     */
    private class WatchItem {
        public String name;
        public int resId;
        public String url;
        public String watchFaceName;

        /**
         * The face key comes before the URL in the parameters, unlike the field order.
         */
        public WatchItem(String name, int resId, String watchFaceName, String url) {
            this.name = name;
            this.resId = resId;
            this.url = url;
            this.watchFaceName = watchFaceName;
        }
    }
}
