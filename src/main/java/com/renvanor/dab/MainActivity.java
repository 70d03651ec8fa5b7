/*
 * Main DAB radio screen. It builds the `DabManager` and moves parser callbacks, which arrive from
 * worker threads, onto the UI thread. A single `RecyclerView` shows the full station list, the
 * favourites, or a programme-type (PTY) filtered list. `pData` points at whichever list is shown,
 * and `mState.index` marks the service being played. Scanning moves from disabled, to enabled once
 * the device answers the version request, to in progress on a scan click, and back to enabled at
 * 100 percent. A firmware upgrade looks for an upgrade file on the storage volumes once storage
 * permission is held.
 */
package com.renvanor.dab;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvanor.dab.databinding.ActivityMainBinding;
import com.renvanor.dab.protocol.Dab;
import com.renvanor.dab.view.IapControlView;
import com.renvanor.dab.view.SetupControlView;
import com.renvanor.utils.AppUtils;
import com.renvanor.viewhelper.recyclerview.MultiItemTypeAdapter;
import com.renvanor.viewhelper.recyclerview.ViewHolder;
import com.renvanor.viewhelper.recyclerview.base.ItemViewDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity<ActivityMainBinding> implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Storage-permission request code, matched in `onPermissionsGranted` to start the upgrade.
     */
    private static final int CODE_STORAGE = 5001;
    static final int SCAN_DISABLE = -1;
    static final int SCAN_ENABLE = 0;
    static final int SCAN_ING = 1;

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private DabManager dabManager;

    private MultiItemTypeAdapter<Station> adapter;

    private List<Station> stations;
    private List<Station> favorites;
    private List<Station> ptys;
    private List<Station> pData;

    /**
     * Starts disabled, so the scan button does nothing until the device has replied to the version
     * request.
     */
    private int scanning = SCAN_DISABLE;

    /**
     * Assigned from the parser's thread in `onServices`. `Station.index` is used as an index into
     * this array.
     */
    private Dab.Service[] mServices;
    /**
     * The state object passed to `onInitSuccess`. `play()` writes its `index`, and list
     * highlighting reads it.
     */
    private Dab.State mState;
    private Toast toast;


    /**
     * Does not notify the adapter; callers follow it with `showStationList`, which does.
     */
    private void clearData() {
        stations.clear();
        favorites.clear();
        ptys.clear();
    }

    @Override
    protected void init() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // PTY names are consecutive string resources
        for (int i = 0; i < Dab.State.PTY.length; i++) {
            Dab.State.PTY[i] = getString(R.string.pty_00 + i);
        }

        dabManager = new DabManager();
        // `onInitSuccess` runs inside `init`, so `mState` is set before `initView` and the list
        // code use it.
        dabManager.init(this, new DabManager.Callback() {
            @Override
            public void onInitSuccess(Dab.State state) {
                mState = state;
            }

            @Override
            public void onClosed() {
                // Resets the screen to the "no USB" tip and disables scanning until the next
                // version reply.
                clearData();
                showSetup(false);
                showTip(MyApp.loadString(R.string.tip_no_usb));
                showStationList(true);
                binding.linking.setVisibility(View.GONE);
                mServices = null;
                scanning = SCAN_DISABLE;
            }
        }, new CommandParser.Callback() {
            @Override
            public void onScanResult(final Dab.ScanResult sr) {
                runOnUiThread(() -> setScanResult(sr));
            }

            @Override
            public void onDLS(String txt) {
                runOnUiThread(() -> setDLS(txt));
            }

            @Override
            public void onVersion(String version) {
                // Only a field is set here, so the call is not posted to the UI thread.
                scanning = SCAN_ENABLE;
            }

            @Override
            public void onShowTip(String txt) {
                runOnUiThread(() -> showTip(txt));
            }

            @Override
            public void onSlideShow(Bitmap bmp) {
                runOnUiThread(() -> binding.slideShow.setImageBitmap(bmp));
            }

            @Override
            public void onCurrentState(Dab.State state) {
                runOnUiThread(() -> setDabInfo(state));
            }

            @Override
            public void onRssiChanged(int rssi) {
                runOnUiThread(() -> setRssi(rssi));
            }

            @Override
            public void onPlayChanged(int index) {
                // The highlight comes from `mState.index` in `convert`, so the `index` argument is
                // not read here.
                runOnUiThread(() -> {
                    adapter.notifyDataSetChanged();
                    scrollToPlaying();
                });
            }

            @Override
            public void onPlayResult(boolean success) {

                // On success, audio output starts and the DLS text and slideshow are cleared to
                // their defaults.
                if (success) {
                    runOnUiThread(() -> {
                        dabManager.playAudio();
                        setDLS(null);
                        binding.slideShow.setImageResource(R.drawable.ic_slide_show);
                    });
                }

                // Runs whether or not the play succeeded. It shows ensemble, PTY and frequency for
                // the current service, and is guarded against no services or an out-of-range
                // index.
                runOnUiThread(() -> {
                    if (mServices != null && mState.index < mServices.length) {
                        Dab.Service srv = mServices[mState.index];
                        setDabInfo(srv.ensemble, srv.getPty(), srv.getFrequency());
                    }
                });

            }

            @Override
            public void onServices(Dab.Service[] services) {
                runOnUiThread(() -> setServices(services));
                // The array reference is stored at once on the calling thread, while the list
                // rebuild waits for the UI thread.
                mServices = services;
            }

            @Override
            public void onLinkInfo(boolean linking) {
                runOnUiThread(() -> binding.linking.setVisibility(linking ? View.VISIBLE : View.GONE));
            }

            @Override
            public void onIapStatus(int status) {
                runOnUiThread(() -> binding.iap.updateIapStatus(status));
            }
        });

        // Must follow `DabManager.init`, because it checks and opens USB. `showStationList` must
        // follow `initView`, which creates the lists and the adapter.
        afterOnCreated();
        initView(this);
        showStationList(true);
    }

    @Override
    protected void deInit() {
        dabManager.release();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the upgrade view is visible.
        if (binding.iap.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running activity repeats the setup-hide and USB-open attempt.
        afterOnCreated();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume requests audio focus again and resumes the player.
        dabManager.requestAudioFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to `onPermissionsGranted` or `onPermissionsDenied`
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (CODE_STORAGE == requestCode) {
            startIap();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings dialog appears only after a permanent denial; an ordinary denial does
        // nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prev:
                nextItem(false);
                break;
            case R.id.next:
                nextItem(true);
                break;
            case R.id.setup:
                // Toggles the setup panel. Only when it opens are the guide view and device
                // version filled in.
                if (showSetup(binding.scv.getVisibility() != View.VISIBLE)) {

                    binding.scv.setGuideView(view);
                    binding.scv.setVersion(dabManager.getVersion());

                }

                break;
            case R.id.scan:
                // A scan starts only from `SCAN_ENABLE`, so clicks during a scan or before the
                // device is ready are ignored. The lists are emptied and the tip shows 0 percent
                // with 0 stations.
                if (scanning == SCAN_ENABLE) {
                    scanning = SCAN_ING;
                    dabManager.scan();
                    clearData();
                    showStationList(true);
                    binding.rv.scrollToPosition(0);
                    binding.linking.setVisibility(View.GONE);
                    showTip(getString(R.string.scan_fmt, 0, 0));
                }
                break;
            case R.id.stations:
                // Reference comparison: switch and scroll only when another list is being shown.
                if (pData != stations) {
                    showStationList(true);
                    scrollToPlaying();

                }
                break;
            case R.id.favors:
                if (pData != favorites) {
                    showStationList(false);
                    scrollToPlayFavor();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Steps to the neighbour of the playing entry in the shown list, wrapping around. With 5
     * entries and the playing one at position 4, forward gives (4+1)%5 = 0, and backward from 0
     * gives (0-1+5)%5 = 4. In favourites or PTY lists the target is that entry's `Station.index`;
     * in the full station list the position itself is passed to `play`. When the playing service
     * is not in the list, the first entry is played. `i` is reused afterwards as the scroll
     * position.
     */
    private void nextItem(boolean forward) {
        int size = pData.size();
        if (size == 0) return;

        int targetIndex = -1;

        int i = 0;
        for (i = 0; i < size; i++) {
            if (pData.get(i).index == mState.index) {
                if (forward) {
                    i = (i + 1) % size;
                } else {
                    i = (i - 1 + size) % size;
                }

                if (pData != stations) {
                    targetIndex = pData.get(i).index;
                } else {
                    targetIndex = i;
                }
                break;
            }
        }

        if (targetIndex == -1) {
            i = 0;
            targetIndex = pData.get(i).index;
        }

        binding.rv.scrollToPosition(i);
        play(targetIndex);
    }

    /**
     * `index` must be valid for `mServices`. The highlight moves at once through the adapter
     * refresh, and the device command is sent only once services are known.
     */
    private void play(int index) {
        mState.index = index;
        adapter.notifyDataSetChanged();

        if (mServices != null) {
            dabManager.play(mServices[index]);
        }
    }

    /**
     * Scrolls to the playing favourite. If it is not among the favourites, the first favourite is
     * scrolled to and played.
     */
    private void scrollToPlayFavor() {
        boolean match = false;
        int i = 0;
        for (Station station : favorites) {
            if (station.index == mState.index) {
                binding.rv.smoothScrollToPosition(i);
                match = true;
                break;
            }
            i++;
        }

        if (!match && favorites.size() > 0) {
            binding.rv.scrollToPosition(0);
            play(favorites.get(0).index);
        }
    }

    /**
     * Only scrolls; nothing is played when the current service is missing from the shown list.
     */
    private void scrollToPlaying() {
        int i = 0;
        for (Station station : pData) {
            if (station.index == mState.index) {
                binding.rv.smoothScrollToPosition(i);
                break;
            }
            i++;
        }
    }

    /**
     * `data.favor` has already been toggled by the caller. Outside the favourites view, favourites
     * are rebuilt from `stations` in station order. In the favourites view an unfavoured entry is
     * removed. For example, removing position 2 of 3 leaves size 2, so `pos` becomes 1; if the
     * removed entry was playing, that neighbour is played. When no favourites remain, the full
     * list is shown.
     */
    private void favor(Station data, int pos) {
        if (mServices == null) {
            return;
        }

        Dab.Service service = mServices[data.index];
        service.setFavor(data.favor);
        dabManager.favor(service);
        if (pData != favorites) {
            favorites.clear();
            for (Station station : stations) {
                if (station.favor)
                    favorites.add(station);
            }
        } else {
            if (!data.favor) {
                favorites.remove(data);
                int size = favorites.size();
                if (size > 0) {
                    if (pos >= size)
                        pos--;
                    if (data.index == mState.index) {
                        binding.rv.scrollToPosition(pos);
                        play(favorites.get(pos).index);
                    }
                } else {
                    showStationList(true);
                }
            }
        }
    }

    private void afterOnCreated() {
        runOnUiThread(() -> showSetup(false));

        if (!dabManager.isUsbOpened()) {
            showTip(dabManager.openUsbAttach());
        }
    }

    /**
     * At 100 percent or more scanning is enabled again, and a scan hint replaces the progress text
     * when no station was found.
     */
    private void setScanResult(Dab.ScanResult sr) {
        showTip(getString(R.string.scan_fmt, sr.progress, sr.station));
        if (sr.progress >= 100) {
            scanning = SCAN_ENABLE;
            if (sr.station == 0) {
                showTip(getString(R.string.tip_scan));
            }
        }
    }

    private void setDLS(String txt) {
        binding.dls.setText(txt);
    }

    private void setDabInfo(Dab.State state) {
        binding.dabInfo.setText(getString(R.string.info_fmt, state.ensemble, state.getPty(), state.getFrequency()));
    }

    private void setDabInfo(String ensemble, String pty, String frequency) {
        binding.dabInfo.setText(getString(R.string.info_fmt, ensemble, pty, frequency));
    }

    private void setRssi(int rssi) {
        binding.rssi.setImageLevel(rssi);
    }


    private void setServices(Dab.Service[] services) {
        // An empty result shows the scan hint, which hides the DAB info group; otherwise the tip
        // is hidden.
        if (services.length == 0) {
            showTip(getString(R.string.tip_scan));
        } else {
            showTip(null);
        }

        // `ptys` is not rebuilt here. Whatever list `pData` points to is refreshed by the notify
        // below.
        stations.clear();
        favorites.clear();

        for (Dab.Service service : services) {
            Station station = new Station(service.index, service.ptyId, service.name, service.ensemble, service.isFavor());
            stations.add(station);
            if (station.favor)
                favorites.add(station);
        }
        adapter.notifyDataSetChanged();
        binding.scv.updatePty(services);
    }

    /**
     * Rebuilds `ptys` with stations of one programme type. `j` is the playing station's position
     * in that filtered list, or 0 if absent. With `ptyId`s [1,4,1,1] and the third station
     * playing, matches fill positions 0,1,2 and `j` becomes 1.
     */
    private void filterByPty(int ptyId) {
        ptys.clear();
        int i = 0;
        int j = 0;
        for (Station station : stations) {
            if (station.ptyId == ptyId) {
                ptys.add(station);
                if (station.index == mState.index) {
                    j = i;
                }
                i++;
            }
        }
        binding.rv.smoothScrollToPosition(j);
        if (pData != ptys) {
            pData = ptys;
            adapter.setData(pData);
        }
        adapter.notifyDataSetChanged();
    }

    private void initView(Context context) {
        stations = new ArrayList<>();
        favorites = new ArrayList<>();
        ptys = new ArrayList<>();

        binding.prev.setOnClickListener(this);
        binding.next.setOnClickListener(this);
        binding.scan.setOnClickListener(this);
        binding.stations.setOnClickListener(this);
        binding.favors.setOnClickListener(this);
        binding.setup.setOnClickListener(this);

        // `pData` is still null here; `showStationList`, called after `initView` in `init`,
        // supplies the real list.
        adapter = new MultiItemTypeAdapter<>(pData);
        adapter.addItemViewDelegate(new ItemViewDelegate<Station>() {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.view_item_favor;
            }

            @Override
            public boolean isForViewType(Station item, int position) {
                // One view type serves every row.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, Station station, int position) {
                // PTY icons are consecutive drawable resources
                holder.setImageResource(R.id.icon, R.drawable.ic_no_00 + station.ptyId);
                holder.setText(R.id.title, station.title);
                holder.setText(R.id.content, station.content);
                holder.setVisible2(R.id.favor, station.favor);
                // The playing service is highlighted by comparing `Station.index` with
                // `mState.index`.
                holder.setSelected(R.id.item_title, station.index == mState.index);
                // The bound `Station` is kept as the tag so the click handlers act on the row's
                // current item.
                holder.getConvertView().setTag(station);
            }

            @Override
            public void setListener(ViewHolder viewHolder) {

                viewHolder.getConvertView().setOnClickListener(v -> {
                    int pos = viewHolder.getAdapterPosition();
                    // Clicks on a row with no adapter position are ignored.
                    if (RecyclerView.NO_POSITION == pos) return;

                    Station data = (Station) v.getTag();
                    binding.rv.scrollToPosition(pos);
                    play(data.index);
                });

                viewHolder.getConvertView().setOnLongClickListener(v -> {
                    int pos = viewHolder.getAdapterPosition();
                    if (RecyclerView.NO_POSITION == pos) return false;

                    Station data = (Station) v.getTag();
                    // The same `Station` object sits in `stations` and in `favorites`, so the
                    // toggle shows in both lists.
                    data.favor = !data.favor;
                    favor(data, pos);
                    adapter.notifyDataSetChanged();
                    return true;
                });
            }
        });

        binding.rv.setLayoutManager(new LinearLayoutManager(context));
        binding.rv.setAdapter(adapter);

        binding.scv.setCallback(new SetupControlView.Callback() {

            @Override
            public void onPty(int ptyId) {
                filterByPty(ptyId);
                showSetup(false);
            }

            @Override
            public void onLinking(boolean linking) {
                dabManager.linking(linking);
            }

            @Override
            public void onReset(boolean confirm) {
                // Reset is sent only when confirmed; the panel closes in either case.
                if (confirm) {
                    dabManager.reset();
                }
                showSetup(false);
            }

            @Override
            public void onUpgrade(boolean confirm) {
                if (confirm) {
                    // With permission already held the upgrade starts now; otherwise it starts
                    // from `onPermissionsGranted`.
                    if (EasyPermissions.hasPermissions(MainActivity.this, PERMISSIONS_STORAGE)) {
                        startIap();
                    } else {
                        EasyPermissions.requestPermissions(MainActivity.this, null, CODE_STORAGE, PERMISSIONS_STORAGE);
                    }
                }
                showSetup(false);
            }

            @Override
            public void onHide() {
                showSetup(false);
            }
        });
    }

    /**
     * Searches only the top level of each storage volume for the upgrade file, matching the name
     * without regard to case. The first match opens the upgrade view and returns true; with no
     * match a cached toast is shown and false is returned.
     */
    private boolean startIap() {
        List<String> paths = AppUtils.getVolumePaths(this, false);
        for (String path : paths) {
            File f = new File(path);
            File[] files = f.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().toLowerCase().equalsIgnoreCase("MCU_DAB220_Upgrade.bin")) {
                        // While this view is visible, back presses are ignored. The listener's
                        // `onStop` hides it again.
                        binding.iap.setVisibility(View.VISIBLE);
                        binding.iap.startIap(file.getAbsolutePath(), new IapControlView.onIapListener() {
                            @Override
                            public void onStart() {
                                // The readiness request goes first, and each data chunk from the
                                // view is then forwarded as an upgrade-data command.
                                dabManager.requestIap();
                            }

                            @Override
                            public void onData(byte[] data) {
                                dabManager.sendIap(data);
                            }

                            @Override
                            public void onStop() {
                                binding.iap.setVisibility(View.GONE);
                            }
                        });
                        return true;
                    }
                }
            }
        }

        if (toast == null) {
            toast = Toast.makeText(this, getString(R.string.toast_not_upgrade_file), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        toast.show();
        return false;
    }

    /**
     * A non-null text shows the tip and hides the DAB group, keeping its layout space; null does
     * the reverse.
     */
    private void showTip(String txt) {
        if (txt != null) {
            binding.tip.setVisibility(View.VISIBLE);
            binding.groupDab.setVisibility(View.INVISIBLE);
        } else {
            binding.tip.setVisibility(View.INVISIBLE);
            binding.groupDab.setVisibility(View.VISIBLE);
        }

        binding.tip.setText(txt);
    }

    /**
     * `true` shows all stations and `false` the favourites, and the matching tab is marked
     * selected.
     */
    private void showStationList(boolean st) {
        if (st) {
            pData = stations;
            binding.stations.setSelected(true);
            binding.favors.setSelected(false);
        } else {
            pData = favorites;
            binding.stations.setSelected(false);
            binding.favors.setSelected(true);
        }
        adapter.setData(pData);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns whether the panel is now visible. Opening it refreshes the linking switch from the
     * parser.
     */
    private boolean showSetup(boolean sw) {
        if (sw) {
            binding.scv.setVisibility(View.VISIBLE);
            binding.scv.setLinking(dabManager.isLinking());
            return true;
        }

        binding.scv.setVisibility(View.INVISIBLE);
        return false;
    }


    /**
     * One list row: `index` points into `mServices`, `title` is the service name, `content` its
     * ensemble, and `favor` mirrors the service's favourite flag.
     */
    private static class Station {
        int index;
        int ptyId;
        boolean favor;
        String title;
        String content;

        public Station(int index, int ptyId, String title, String content, boolean favor) {
            this.index = index;
            this.ptyId = ptyId;
            this.title = title;
            this.content = content;
            this.favor = favor;
        }
    }
}
