/*
 * Shows a settings panel: a six-row menu and, for the chosen row, one of several content areas.
 * Row clicks set selected and call showPage, which switches which children are visible. The
 * confirm buttons, the linking radio group and the PTY list report through Callback. setGuideView
 * cuts a hole in the hgv child over another view, and touches in that area are intercepted by this
 * view. Making the panel visible resets it to having no selected row.
 */
package com.renvanor.dab.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.renvanor.dab.R;
import com.renvanor.dab.databinding.ViewControlSetupBinding;
import com.renvanor.dab.protocol.Dab;
import com.renvanor.viewhelper.recyclerview.DividerItemDecoration;
import com.renvanor.viewhelper.recyclerview.MultiItemTypeAdapter;
import com.renvanor.viewhelper.recyclerview.ViewHolder;
import com.renvanor.viewhelper.recyclerview.base.ItemViewDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SetupControlView extends FrameLayout implements View.OnClickListener {

    private ViewControlSetupBinding binding;

    /**
     * Maps PTY id to name, sorted by id; its order defines the rows of the PTY list.
     */
    private SparseArray<String> ptyNames = new SparseArray<>();

    /**
     * Backing list of the PTY adapter, which updatePty changes in place.
     */
    private List<String> ptys = new ArrayList<>();

    /**
     * Adapter of the PTY list only; the menu adapter is a local variable in init.
     */
    private MultiItemTypeAdapter<String> adapter;
    private Callback callback;
    /**
     * Menu position of the page on show, or -1 when there is none; onClick uses it to tell Upgrade
     * (0) from Reset (1).
     */
    private int selected = -1;
    /**
     * Hole rectangle in hgv's coordinates. It stays null until setGuideView runs, and
     * onInterceptTouchEvent reads it without a null check, so setGuideView must come before the
     * first touch.
     */
    private RectF mRect;

    public interface Callback {
        void onHide();

        void onPty(int id);

        void onLinking(boolean on);

        void onUpgrade(boolean confirm);

        void onReset(boolean confirm);
    }

    public SetupControlView(Context context) {
        this(context, null);
    }

    public SetupControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetupControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        binding = ViewControlSetupBinding.inflate(LayoutInflater.from(context), this, true);
        // Row order fixes the page numbers used by showPage and onClick: 0 Upgrade, 1 Reset, 2
        // Linking, 3 EPG, 4 PTY, 5 Information. showPage reaches this adapter through
        // rvMenu.getAdapter().
        MultiItemTypeAdapter<String> adapter = new MultiItemTypeAdapter<>(Arrays.asList(getResources().getString(R.string.setup_Upgrade),
                getResources().getString(R.string.setup_Reset),
                getResources().getString(R.string.setup_Linking),
                getResources().getString(R.string.setup_EPG),
                getResources().getString(R.string.setup_PTY),
                getResources().getString(R.string.setup_Information)));
        adapter.addItemViewDelegate(new ItemViewDelegate<String>() {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.view_item_menu;
            }

            @Override
            public boolean isForViewType(String item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, String s, int position) {
                holder.setText(R.id.title, s);
                // Highlights the row whose position equals selected; showPage refreshes the
                // adapter so the highlight follows the selection.
                holder.setSelected(R.id.title, position == selected);
            }

            @Override
            public void setListener(ViewHolder holder) {
                holder.getConvertView().setOnClickListener(view -> {
                    int p = holder.getAdapterPosition();
                    // Tapping the row already shown does nothing; selected returns to -1 only when
                    // the panel is shown again.
                    if (p != selected) {
                        selected = p;
                        showPage(p);
                    }
                });
            }
        });
        binding.rvMenu.setLayoutManager(new LinearLayoutManager(context));
        binding.rvMenu.setAdapter(adapter);

        binding.hgv.setOnClickListener(view -> {
            if (callback != null) {
                callback.onHide();
            }
        });

        binding.rg1.setOnCheckedChangeListener((group, checkedId)->{
            // A checkedId of -1 means the group was cleared. The visibility check keeps setLinking
            // from calling onLinking while the Linking page is hidden. r10 means on, and any other
            // button means off.
            if(-1 != checkedId && binding.rg1.getVisibility()==VISIBLE){
                if(callback!=null){
                    callback.onLinking(checkedId == R.id.r10);
                }
            }
        });

        binding.yes.setOnClickListener(this);
        binding.no.setOnClickListener(this);

        //pty
        this.adapter = new MultiItemTypeAdapter<>(ptys);
        this.adapter.addItemViewDelegate(new ItemViewDelegate<String>() {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.view_item_pty;
            }

            @Override
            public boolean isForViewType(String item, int position) {
                return true;
            }

            @Override
            public void convert(ViewHolder holder, String s, int position) {
                holder.setText(R.id.title, s);
            }

            @Override
            public void setListener(ViewHolder holder) {
                holder.getConvertView().setOnClickListener(view -> {
                    int p = holder.getAdapterPosition();
                    SetupControlView.this.adapter.notifyDataSetChanged();
                    if (callback != null) {
                        // Row positions match the order of ptyNames, so keyAt gives the PTY id
                        // for the row.
                        callback.onPty(ptyNames.keyAt(p));
                    }
                });
            }
        });
        binding.rv.setLayoutManager(new LinearLayoutManager(context));
        binding.rv.addItemDecoration(new DividerItemDecoration(context, LinearLayout.VERTICAL, R.drawable.shape_line_h));
        binding.rv.setAdapter(this.adapter);
    }

    private void showPage(int page) {
        binding.rvMenu.getAdapter().notifyDataSetChanged();
        // Each case sets all five areas, so no earlier page stays visible. Pages 0 and 1 share the
        // yes/no dialog and differ only in its title.
        switch (page) {
            case 0:
            case 1:
                binding.epg.setVisibility(GONE);
                binding.rv.setVisibility(GONE);
                binding.ver.setVisibility(GONE);
                binding.rg1.setVisibility(GONE);
                binding.dlgConfirm.setVisibility(VISIBLE);
                binding.title.setText(getResources().getString(1 == page ? R.string.dlg_reset : R.string.dlg_upgrade));
                break;
            case 2:
                binding.epg.setVisibility(GONE);
                binding.rv.setVisibility(GONE);
                binding.ver.setVisibility(GONE);
                binding.rg1.setVisibility(VISIBLE);
                binding.dlgConfirm.setVisibility(GONE);
                break;
            case 3:
                binding.epg.setVisibility(VISIBLE);
                binding.rv.setVisibility(GONE);
                binding.ver.setVisibility(GONE);
                binding.rg1.setVisibility(GONE);
                binding.dlgConfirm.setVisibility(GONE);
                break;
            case 4:
                binding.epg.setVisibility(GONE);
                binding.rv.setVisibility(VISIBLE);
                binding.ver.setVisibility(GONE);
                binding.rg1.setVisibility(GONE);
                binding.dlgConfirm.setVisibility(GONE);
                break;
            case 5:
                binding.epg.setVisibility(GONE);
                binding.rv.setVisibility(GONE);
                binding.ver.setVisibility(VISIBLE);
                binding.rg1.setVisibility(GONE);
                binding.dlgConfirm.setVisibility(GONE);
                break;
            // Any other page, such as -1 from setVisibility, hides every area and clears the
            // selection.
            default:
                binding.epg.setVisibility(GONE);
                binding.rv.setVisibility(GONE);
                binding.ver.setVisibility(GONE);
                binding.rg1.setVisibility(GONE);
                binding.dlgConfirm.setVisibility(GONE);
                selected = -1;
                break;
        }

    }


    @Override
    public void onClick(View v) {
            switch (v.getId()) {
                case R.id.no:
                case R.id.yes:
                    boolean yes = R.id.yes == v.getId();
                    // The answer goes to whichever of Reset or Upgrade is selected; on any other
                    // page the click is ignored.
                    if (1 == selected) {
                        if (callback != null) {
                            callback.onReset(yes);
                        }
                    } else if (selected == 0) {
                        if (callback != null) {
                            callback.onUpgrade(yes);
                        }
                    }
                    break;
            }

    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true keeps the touch from the child views, so tapping the hole never reaches
        // the hgv click that calls onHide. mRect is in hgv's coordinates but is tested against
        // this view's, so the two agree only while hgv sits at this view's top-left.
        if (mRect.contains(event.getX(), event.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setVisibility(int visibility) {
        // Resets before calling super so the panel never appears with the previous page showing;
        // the PTY list is also scrolled back to its first row.
        if (visibility == VISIBLE) {
            binding.rv.scrollToPosition(0);
            showPage(-1);
        }
        super.setVisibility(visibility);
    }

    public void setGuideView(View v) {
        // Only the first call has any effect. Both views must already be laid out, since
        // getGlobalVisibleRect needs their screen positions. For example, v at (100, 200)-(300,
        // 260) and hgv at (0, 50) give a hole at (100, 150)-(300, 210) in hgv's coordinates.
        if (mRect == null) {
            Rect r1 = new Rect();
            v.getGlobalVisibleRect(r1);
            Rect r2 = new Rect();
            binding.hgv.getGlobalVisibleRect(r2);
            RectF rectF = new RectF(r1);
            rectF.offset(-r2.left, -r2.top);
            binding.hgv.setHollowing(rectF);
            mRect = rectF;
        }
    }

    public void setVersion(String info) {
        // Fills ver_fmt with info as the first argument and a fixed second value.
        binding.ver.setText(getResources().getString(R.string.ver_fmt, info, "23/12/20 11:35"));
    }

    public void updatePty(Dab.Service[] services) {
        // ptyNames is keyed by ptyId, so duplicates collapse and entries come out in ascending id
        // order. ptyId must be a valid index into Dab.State.PTY.
        ptyNames.clear();
        ptys.clear();
        for (Dab.Service srv : services) {
            ptyNames.put(srv.ptyId, Dab.State.PTY[srv.ptyId]);
        }
        // For example, ptyIds 10, 3, 10 give the rows PTY[3] and PTY[10], and tapping row 1 calls
        // onPty(10).
        for (int i = 0; i < ptyNames.size(); i++) {
            ptys.add(ptyNames.valueAt(i));
        }
        adapter.notifyDataSetChanged();
    }

    public void setLinking(boolean on) {
        // Checking a button fires the rg1 listener, which passes the change on only while the
        // Linking page is visible.
        binding.rg1.check(on ? R.id.r10: R.id.r11);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
