/*
 * Lets the user bind physical keys to each handle key of a stored handle configuration and save
 * the result. onCreate reads the configuration id, loadConfig turns the stored label-to-code map
 * into keyMap (code to label), and the list rows come from HandleKeyMapper's parallel
 * handleKeyNames and handleKeyCodes arrays. Tapping a row opens a dialog that captures a key
 * press, and assignKey writes it into keyMap. Every exit goes through saveAndExit, which reverses
 * keyMap for HandleConfigStore. GroupDecoration groups the rows per player and pins the top
 * group's header.
 */
package com.norvinor.library.ui.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvinor.ColorRes;
import com.norvinor.DimenRes;
import com.norvinor.LayoutRes;
import com.norvinor.StringIds;
import com.norvinor.ViewIds;
import com.norvinor.library.App;
import com.norvinor.library.HandleKeyMapper;
import com.norvinor.library.bean.HandleConfig;
import com.norvinor.library.util.DialogUtils;
import com.norvinor.library.util.HandleConfigStore;

import java.util.HashMap;
import java.util.Map;

public class HandleMapEditActivity extends AppCompatActivity {

    /**
     * Display names that getKeyName looks up first. Codes missing here fall back to the key's
     * character or "key-N". The static block fills this once, and every instance shares it.
     */
    private static SparseArray<String> KEY_NAMES = new SparseArray<>();
    private KeyMapAdapter adapter;
    private HandleConfig handleConfig;
    private int configId;
    /**
     * Maps each handle code to the label of its bound key. The label is "" when unbound, a decimal
     * code such as "66", or "descriptor:66" in multi-handle mode. After loadConfig every code in
     * handleKeyCodes is present.
     */
    private HashMap<Integer, String> keyMap = new HashMap<>();
    /**
     * Holds the label captured by the open key-input dialog. It starts as the row's current
     * binding, is replaced on each key press, and is read on confirm.
     */
    private String pendingKey;
    private CheckBox multiHandleCheckBox;
    /**
     * When true, captured labels carry the input device descriptor, so the same key code from
     * different devices gives different labels.
     */
    private boolean multiHandle;
    private CheckBox screenButtonsCheckBox;
    /**
     * When true, the adapter and decoration skip the first handleKeyNames.length / player-count
     * rows. This flag is saved separately through setScreenButtonShown.
     */
    private boolean screenButtons;

    /**
     * The id goes under "extra_id", the key that onCreate reads back.
     */
    public static void start(Context context, int id) {
        Intent starter = new Intent(context, HandleMapEditActivity.class);
        starter.putExtra("extra_id", id);
        context.startActivity(starter);
    }

    /**
     * Every handle code starts unbound, then each stored entry is written onto it. A null config
     * leaves all rows empty and multiHandle false. The screen-button flag is read by id whether or
     * not a config exists.
     */
    private void loadConfig() {
        handleConfig = HandleConfigStore.getInstance().getConfig(configId);
        keyMap.clear();
        for (int key : HandleKeyMapper.handleKeyCodes) {
            keyMap.put(key, "");
        }
        if (handleConfig != null) {
            multiHandle = handleConfig.multiHandle();
            // The stored map goes from label to code, while keyMap is keyed by code, so each row
            // can look up its label directly.
            for (Map.Entry<String, Integer> entry : handleConfig.keyMap.entrySet()) {
                String key = entry.getKey();
                int value = entry.getValue();
                keyMap.put(value, key);
            }
        }

        screenButtons = HandleConfigStore.getInstance().isScreenButtonShown(configId);
    }

    static {
        initKeyNames();
    }

    private static void initKeyNames() {
        KEY_NAMES.put(KeyEvent.KEYCODE_ENTER, "Enter");
        KEY_NAMES.put(KeyEvent.KEYCODE_SPACE, "Space");
        KEY_NAMES.put(KeyEvent.KEYCODE_DPAD_LEFT, "Left");
        KEY_NAMES.put(KeyEvent.KEYCODE_DPAD_RIGHT, "Right");
        KEY_NAMES.put(KeyEvent.KEYCODE_DPAD_UP, "Up");
        KEY_NAMES.put(KeyEvent.KEYCODE_DPAD_DOWN, "Down");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_A, "A");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_B, "B");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_C, "C");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_X, "X");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_Y, "Y");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_Z, "Z");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_SELECT, "Select");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_START, "Start");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_MODE, "MODE");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_THUMBL, "THUMBL");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_THUMBR, "THUMBR");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_1, "1");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_2, "2");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_3, "3");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_4, "4");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_5, "5");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_6, "6");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_7, "7");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_8, "8");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_9, "9");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_10, "10");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_11, "11");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_12, "12");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_13, "13");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_14, "14");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_15, "15");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_16, "16");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_R1, "R1");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_R2, "R2");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_L1, "L1");
        KEY_NAMES.put(KeyEvent.KEYCODE_BUTTON_L2, "L2");
    }


    /**
     * loadConfig must run first, since the title, the checkbox states and the adapter read
     * handleConfig, multiHandle, screenButtons and keyMap.
     */
    private void initViews() {
        findViewById(ViewIds.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });
        TextView title = (TextView) findViewById(ViewIds.tv_title);
        // Without a stored config, a new HandleConfig for the same id supplies the default name.
        title.setText(handleConfig != null ? handleConfig.getName() : new HandleConfig(false, configId).getName());

        multiHandleCheckBox = (CheckBox) findViewById(ViewIds.cb_multi_handle);
        screenButtonsCheckBox = (CheckBox) findViewById(ViewIds.cb_screen_buttons);
        // Both options appear only when the mapper supports more than one player. Otherwise they
        // stay hidden and their fields keep their loaded values.
        if (HandleKeyMapper.getInstance().getSupportPlayerNum() > 1) {
            multiHandleCheckBox.setVisibility(View.VISIBLE);
            // setChecked runs before the listener is attached, so restoring the saved state does
            // not open the tip dialog.
            multiHandleCheckBox.setChecked(multiHandle);
            multiHandleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed filters out programmatic changes, including the setChecked in the
                    // tip's second listener, so reverting the box does not reopen the dialog.
                    if (buttonView.isPressed()) {
                        showMultiHandleTip();
                    }
                }
            });
            screenButtonsCheckBox.setVisibility(View.VISIBLE);
            screenButtonsCheckBox.setChecked(screenButtons);
            screenButtonsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Both the row count and the row offset depend on this flag, so the whole list
                    // is rebound.
                    screenButtons = isChecked;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (isChecked) {
                        showScreenButtonsTip();
                    }
                }
            });
        } else {
            multiHandleCheckBox.setVisibility(View.GONE);
            screenButtonsCheckBox.setVisibility(View.GONE);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The decoration reserves header space above each group's first row and divider space
        // above the others.
        recyclerView.addItemDecoration(new GroupDecoration());
        adapter = new KeyMapAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The first listener flips multiHandle and clears every binding, because labels in one format
     * never equal labels in the other ("66" versus "descriptor:66"). The second listener sets the
     * box back to the unchanged multiHandle.
     */
    private void showMultiHandleTip() {
        DialogUtils.showDialog(this, StringIds.multi_handle_tip, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiHandle = !multiHandle;
                for (int code : keyMap.keySet()) {
                    keyMap.put(code, "");
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiHandleCheckBox.setChecked(multiHandle);
            }
        }, false);
    }

    private void showScreenButtonsTip() {
        DialogUtils.showDialog(this, StringIds.screen_buttons_tip, null, null, true);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it shows the same save prompt as the back arrow.
        saveAndExit();
    }

    /**
     * Only a map with at least one bound key can be saved. When every label is empty, the user
     * gets a notice, and its listener finishes the activity without writing anything.
     */
    private void saveAndExit() {
        boolean hasValue = false;
        for (String value : keyMap.values()) {
            if (!TextUtils.isEmpty(value)) {
                hasValue = true;
                break;
            }
        }
        if (hasValue) {
            DialogUtils.showDialog(this, StringIds.save_config_tip, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reverses keyMap into the stored label-to-code form. assignKey keeps each
                    // non-empty label on at most one handle code, so those entries do not collide
                    // here.
                    HashMap<String, Integer> reverse = new HashMap<>();
                    for (Map.Entry<Integer, String> entry : keyMap.entrySet()) {
                        reverse.put(entry.getValue(), entry.getKey());
                    }
                    // Writes the map and the screen-button flag, then asks HandleKeyMapper to
                    // reload its configuration before the activity finishes.
                    HandleConfigStore.getInstance().saveConfig(configId, reverse);
                    HandleConfigStore.getInstance().setScreenButtonShown(configId, screenButtons);
                    HandleKeyMapper.getInstance().reloadHandleConfig();
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            DialogUtils.showDialog(this, StringIds.handle_map_can_not_save_tip, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_handle_map_edit);
        configId = getIntent().getIntExtra("extra_id", -1);
        // -1 is the default when the extra is missing. Returning before loadConfig/initViews keeps
        // the views from being set up without a config id.
        if (configId == -1) {
            finish();
            return;
        }
        loadConfig();
        initViews();
    }

    /**
     * Each row indexes the parallel handleKeyNames and handleKeyCodes arrays. With screenButtons
     * set, row r shows index r + groupSize, where groupSize is handleKeyNames.length / player
     * count. For example, with 24 names and 2 players, groupSize is 12, so 12 rows are listed and
     * row 0 shows index 12.
     */
    private class KeyMapAdapter extends RecyclerView.Adapter<KeyMapAdapter.KeyViewHolder> {
        @Override
        public KeyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_handle_map, parent, false);
            final KeyViewHolder holder = new KeyViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it matches the row after rebinds. The
                    // same offset as in onBindViewHolder turns it into an array index before the
                    // dialog uses it.
                    int pos = holder.getAdapterPosition();
                    if (screenButtons) {
                        pos = pos + HandleKeyMapper.handleKeyNames.length / HandleKeyMapper.getInstance().getSupportPlayerNum();
                    }
                    showKeyInputDialog(v, pos);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(KeyViewHolder holder, int position) {
            if (screenButtons) {
                position = position + HandleKeyMapper.handleKeyNames.length / HandleKeyMapper.getInstance().getSupportPlayerNum();
            }
            holder.nameView.setText(HandleKeyMapper.handleKeyNames[position]);
            // keyMap holds labels rather than plain codes. getKeyName parses the code back out of
            // either label form, and a code missing from keyMap shows blank.
            String keyCode = keyMap.get(HandleKeyMapper.handleKeyCodes[position]);
            holder.valueView.setText(keyCode == null ? "" : getKeyName(keyCode));
        }

        @Override
        public int getItemCount() {
            // Drops the first group's rows when screenButtons is set, matching the offset added in
            // binding and clicking.
            return screenButtons ?
                    HandleKeyMapper.handleKeyNames.length - HandleKeyMapper.handleKeyNames.length / HandleKeyMapper.getInstance().getSupportPlayerNum() :
                    HandleKeyMapper.handleKeyNames.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class KeyViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView valueView;

            KeyViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(ViewIds.tv_name);
                valueView = (TextView) itemView.findViewById(ViewIds.tv_value);
            }
        }
    }

    /**
     * Linear search for the handle code holding a label. It returns the first match in HashMap
     * iteration order, or -1 when there is none. assignKey calls it only after containsValue has
     * found a match.
     */
    private int findKeyCodeByLabel(String label) {
        for (Map.Entry<Integer, String> entry : keyMap.entrySet()) {
            if (entry.getValue().equals(label)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * Extracts the numeric code from a label: "" gives 0, "66" gives 66, and "descriptor:66" gives
     * its second colon-separated part, 66. A non-numeric part throws NumberFormatException.
     */
    private int parseKeyCode(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            if (value.contains(":")) {
                return Integer.parseInt(value.split(":")[1]);
            } else {
                return Integer.parseInt(value);
            }
        }
    }

    /**
     * position is already an index into the handle arrays, not an adapter position. The dialog
     * opens showing the current binding. Key presses replace pendingKey and the shown name, and
     * only the confirm button commits it through assignKey.
     */
    private void showKeyInputDialog(View v, final int position) {
        pendingKey = keyMap.get(HandleKeyMapper.handleKeyCodes[position]);
        View contentView = View.inflate(HandleMapEditActivity.this, LayoutRes.pop_input_keycode, null);
        TextView tvTip = (TextView) contentView.findViewById(ViewIds.tv_tip);
        tvTip.setText(getString(StringIds.input_handle_map_tip, HandleKeyMapper.handleKeyNames[position]));
        final TextView codeView = (TextView) contentView.findViewById(ViewIds.tv_code);
        codeView.setText(getKeyName(pendingKey));
        AlertDialog.Builder builder = new AlertDialog.Builder(HandleMapEditActivity.this);
        builder.setView(contentView);
        // Returning true consumes every key event, including key-up events and the back key. A
        // back press therefore records code 4 as the pending binding instead of closing the
        // dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // In multi-handle mode a press of code 96 gives the descriptor followed by
                    // ":96"; otherwise it gives "96".
                    pendingKey = multiHandle ?
                            event.getDevice().getDescriptor() + ":" + keyCode :
                            keyCode + "";
                    codeView.setText(getKeyName(pendingKey));
                }
                return true;
            }
        });
        // The buttons belong to the custom content view and need the shown dialog to dismiss it,
        // so they are wired after show() returns.
        final AlertDialog dialog = builder.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Button btnConfirm = (Button) contentView.findViewById(ViewIds.btn_confirm);
        btnConfirm.setText(StringIds.confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed name lets assignKey skip an empty capture, since getKeyName
                // returns "" only for an empty label.
                String desc = codeView.getText().toString();
                assignKey(desc, pendingKey, position);
                dialog.dismiss();
            }
        });
        Button btnCancel = (Button) contentView.findViewById(ViewIds.btn_cancel);
        btnCancel.setText(StringIds.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Binds value to the code at position while keeping each label on at most one code; any other
     * code holding it is cleared first. For example, if "66" sits on the first row and is captured
     * for the second, the first becomes "" and the second gets "66". Confirming a row's own
     * binding clears and rewrites it, leaving it unchanged.
     */
    private void assignKey(String desc, String value, int position) {
        if (!desc.equals("")) {
            if (keyMap.containsValue(value)) {
                int prevKey = findKeyCodeByLabel(value);
                keyMap.put(prevKey, "");
            }
            keyMap.put(HandleKeyMapper.handleKeyCodes[position], value);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns a label into display text. An empty label gives "". Otherwise the KEY_NAMES table is
     * tried first, then the character a synthesized key-down event for the code produces, and
     * finally "key-" plus the code, such as "key-300" when neither lookup yields anything.
     */
    public String getKeyName(String keyCodeStr) {
        if (TextUtils.isEmpty(keyCodeStr)) {
            return "";
        }
        int keyCode = parseKeyCode(keyCodeStr);
        String name = KEY_NAMES.get(keyCode);
        if (name != null) {
            return name;
        }
        char unicodeChar = (char) new KeyEvent(KeyEvent.ACTION_DOWN, keyCode).getUnicodeChar();
        if (unicodeChar != 0) {
            return unicodeChar + "";
        }
        return "key-" + keyCode;
    }

    /**
     * Groups rows per player in groups of handleKeyNames.length / player count. getItemOffsets
     * reserves space, onDraw paints headers above each group's first row and dividers elsewhere,
     * and onDrawOver pins the header of the topmost visible group.
     */
    private class GroupDecoration extends RecyclerView.ItemDecoration {

        /**
         * Header, padding and divider sizes are read once from resources through the application
         * context.
         */
        private int groupHeaderHeight = App.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_60);
        private int textPadding = App.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_15);
        private int dividerHeight = App.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_1);
        private Rect textBounds = new Rect();
        private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint textPaint;
        private Paint dividerPaint;
        /**
         * Maps each player index to the full-array index of that player's first row. With 24 names
         * and 2 players it holds {0:0, 1:12}.
         */
        private SparseIntArray groupStarts;

        GroupDecoration() {
            super();
            bgPaint.setColor(ContextCompat.getColor(App.getContext(), ColorRes.bg_dialog_title));
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextSize(App.getContext().getResources().getDimensionPixelOffset(DimenRes.qb_px_25));
            textPaint.setColor(Color.WHITE);
            dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dividerPaint.setColor(ContextCompat.getColor(App.getContext(), ColorRes.stroke_2));
            groupStarts = new SparseIntArray();
            int groupSize = HandleKeyMapper.handleKeyNames.length / HandleKeyMapper.getInstance().getSupportPlayerNum();
            for (int i = 0; i < HandleKeyMapper.getInstance().getSupportPlayerNum(); i++) {
                this.groupStarts.put(i, groupSize * i);
            }
        }

        /**
         * Gives "P" plus the 1-based player number, after the same screenButtons offset the
         * adapter uses. Positions at or past the last start take the last group. For the others,
         * the loop breaks before i reaches the last index, so valueAt(i + 1) stays in range. With
         * starts {0, 12}, position 5 gives "P1" and 12 gives "P2".
         */
        private String groupLabel(int position) {
            if (screenButtons) {
                position = position + HandleKeyMapper.handleKeyNames.length / HandleKeyMapper.getInstance().getSupportPlayerNum();
            }
            int groupPos = 0;
            int groupStart = this.groupStarts.valueAt(this.groupStarts.size() - 1);
            if (position < groupStart) {
                for (int i = 0; i < groupStarts.size(); i++) {
                    int start = this.groupStarts.valueAt(i);
                    int end = this.groupStarts.valueAt(i + 1);
                    if (position >= start && position < end) {
                        groupPos = i;
                        break;
                    }
                }
            } else {
                groupPos = this.groupStarts.keyAt(this.groupStarts.size() - 1);
            }
            return "P" + (groupPos + 1);
        }

        /**
         * Compares the raw adapter position with the group starts, with no screenButtons offset.
         * NO_POSITION (-1) never matches, because every start is zero or more.
         */
        private boolean isGroupStart(int position) {
            return groupStarts.indexOfValue(position) != -1;
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                // The pinned header follows the first visible row's group. If that row has no
                // holder yet, nothing is drawn.
                int position = layoutManager.findFirstVisibleItemPosition();
                RecyclerView.ViewHolder viewHolder = parent.findViewHolderForAdapterPosition(position);
                if (viewHolder == null) {
                    return;
                }
                View view = viewHolder.itemView;
                // 如果当前位置的下一个 item 是组的开始 且超过顶部 则 groupLabel 整体上移组头的高度
                boolean hasNext = isGroupStart(position + 1);
                int parentTop = parent.getPaddingTop();
                int parentLeft = parent.getPaddingLeft();
                int parentRight = parent.getWidth() - parent.getPaddingRight();
                String label = groupLabel(position);
                if (hasNext) {
                    // When the next row starts a new group, the pinned header is pushed up. With a
                    // header height of 50 and the first row's bottom at 30, labelHeight is 30, the
                    // band ends at parentTop + 30 and the text moves up by 20.
                    int labelHeight = Math.min(groupHeaderHeight, view.getBottom());
                    canvas.drawRect(parentLeft, parentTop + view.getTop() - groupHeaderHeight, parentRight, parentTop + labelHeight, bgPaint);
                    textPaint.getTextBounds(label, 0, label.length(), textBounds);
                    canvas.drawText(label, parentLeft + textPadding, parentTop + groupHeaderHeight / 2 + textBounds.height() / 2 - (groupHeaderHeight - labelHeight), textPaint);
                } else {
                    // Otherwise a full-height band is drawn at the top padding edge. The text
                    // baseline sits at the band's middle plus half the label's measured height.
                    canvas.drawRect(parentLeft, parentTop, parentRight, parentTop + groupHeaderHeight, bgPaint);
                    textPaint.getTextBounds(label, 0, label.length(), textBounds);
                    canvas.drawText(label, parentLeft + textPadding, parentTop + groupHeaderHeight / 2 + textBounds.height() / 2, textPaint);
                }
                canvas.save();
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Paints into the gaps reserved by getItemOffsets: a header band directly above each
            // group's first row, and a 1-pixel line just above every other row.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(view);
                boolean isStart = isGroupStart(position);
                int parentLeft = parent.getPaddingLeft();
                int parentRight = parent.getWidth() - parent.getPaddingRight();
                if (isStart) {
                    canvas.drawRect(parentLeft, view.getTop() - groupHeaderHeight, parentRight, view.getTop(), bgPaint);
                    String label = groupLabel(position);
                    textPaint.getTextBounds(label, 0, label.length(), textBounds);
                    canvas.drawText(label, parentLeft + textPadding, view.getTop() - groupHeaderHeight + groupHeaderHeight / 2 + textBounds.height() / 2, textPaint);
                } else {
                    canvas.drawRect(parentLeft, view.getTop() - 1, parentRight, view.getTop(), dividerPaint);
                }
            }
        }

        /**
         * These offsets must match what onDraw paints: the header height above group starts and
         * dividerHeight above the other rows.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (isGroupStart(position)) {
                outRect.top = groupHeaderHeight;
            } else {
                outRect.top = dividerHeight;
            }
        }


    }
}
