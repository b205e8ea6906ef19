/*
 * Backs the log history list: each LogTable row shows its name, start time and an address line
 * built from its type, plus a select checkbox, a swipe-revealed open-file area and a delete
 * button. Tapping a row opens a detail screen chosen by the log type. A long press opens a rename
 * dialog that renames the database record and moves the CSV (and, for indoor logs, the .jpg) into
 * the matching storage folder. Delete removes the database record, the file and the list entry.
 * The adapter shares its logs list with the caller and keeps the caller's select-all checkbox in
 * step with each row's checked and uploaded flags.
 */
package com.hl.mromrs.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogTable;
import com.hl.mromrs.networkoptimize.R;
import com.hl.mromrs.ui.CQTDetailActivity;
import com.hl.mromrs.ui.IndoorHistoryActivity;
import com.hl.mromrs.ui.TrackQueryActivity;
import com.hl.mromrs.util.CsvRecorder;
import com.hl.mromrs.util.StorageUtil;
import com.hl.mromrs.util.ToastUtil;
import com.hl.mromrs.view.MessageDialog;
import com.hl.mromrs.view.SideslipView;

import java.io.File;
import java.util.List;

public class LogListAdapter extends BaseAdapter {

    private Context context;
    private List<LogTable> logs;
    /**
     * Latest rename dialog; the confirm handler reads the edit box and dismisses through this
     * field rather than through its callback argument.
     */
    private MessageDialog dialog;
    /**
     * Select-all checkbox owned by the caller; the row listeners only set its checked state, never
     * read it.
     */
    private CheckBox selectAllBox;
    /**
     * Reassigned on every getView call, so it refers to the row most recently bound; the listeners
     * read row data through their captured position instead.
     */
    private ViewHolder holder;

    /**
     * The logs list is kept by reference, so the delete button's removals also change the caller's
     * list.
     */
    public LogListAdapter(Context context, List<LogTable> logs, CheckBox selectAll) {
        this.context = context;
        this.logs = logs;
        this.selectAllBox = selectAll;
    }

    @Override
    public int getCount() {
        return logs == null ? 0 : logs.size();
    }

    @Override
    public Object getItem(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.logitem_layout, parent, false);
            holder = new ViewHolder();
            holder.sideslipView = (SideslipView) convertView.findViewById(R.id.sv);
            holder.logLayout = (LinearLayout) convertView.findViewById(R.id.log_layout);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_logname);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_logtime);
            holder.addressText = (TextView) convertView.findViewById(R.id.tv_address);

            holder.openFileLayout = (LinearLayout) convertView.findViewById(R.id.open_file);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btn_delete);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_cb);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // A recycled view may still carry the state of another log, so its side-slip view is
        // closed before the row is rebound.
        holder.sideslipView.close();
        holder.nameText.setText(logs.get(position).getName());
        // The address line depends on the type: road logs show start -> end, while indoor, dt and
        // cqt logs show the start address with a suffix; any other type keeps this fallback text.
        // Example: type "road" with start A and end B gives "A -> B".
        String result = "未知";
        switch (logs.get(position).getType()) {
            case "road":
                result = logs.get(position).getStartAddress() + " -> " + logs.get(position).getEndAddress();
                break;
            case "indoor":
                result = logs.get(position).getStartAddress() + "(室分)";
                break;
            case "dt":
                result = logs.get(position).getStartAddress() + "(DT)";
                break;
            case "cqt":
                result = logs.get(position).getStartAddress() + "(CQT)";
                break;
        }
        holder.addressText.setText(result);
        holder.timeText.setText(logs.get(position).getStartTime());
        // Set before setChecked below, so a listener left from this view's previous binding, if it
        // fires, reads this row's position rather than the old one.
        holder.checkBox.setTag(position);
        if (position >= 10) {
            if (logs.get(position).isUpload()) {

            }
        }
        // Uploaded logs are shown checked and disabled so they cannot be unselected; all other
        // logs show their own checked flag.
        if (logs.get(position).isUpload()) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setEnabled(false);
        } else {
            holder.checkBox.setChecked(logs.get(position).isChecked());
            holder.checkBox.setEnabled(true);
        }
        // Each change writes the box state into the log, then counts logs that are checked or
        // uploaded, and the select-all box is checked only when that count equals the list size.
        // Example: with 5 logs, 2 uploaded and 3 checked, the count is 5 and select-all turns on;
        // unchecking one gives 4 and clears it.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The tag holds the Integer stored at bind time, which unboxes to the row index.
                int p = (int) compoundButton.getTag();
                logs.get(p).setChecked(b);
                int count = 0;
                for (LogTable logTable : logs) {
                    if (logTable.isChecked() || logTable.isUpload())
                        count++;
                }
                if (count == logs.size())
                    selectAllBox.setChecked(true);
                else
                    selectAllBox.setChecked(false);
            }
        });
        // A row tap opens the screen for the log type: road logs pass their name to
        // TrackQueryActivity, indoor logs pass their file path to IndoorHistoryActivity, and cqt
        // logs pass their cqt id and file path to CQTDetailActivity. dt logs and other types do
        // nothing.
        holder.logLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                switch (logs.get(position).getType()) {
                    case "road":
                        String logName = logs.get(position).getName();
                        intent = new Intent(context, TrackQueryActivity.class);
                        intent.putExtra("name", logName);
                        context.startActivity(intent);
                        break;
                    case "indoor":
                        String logPath = logs.get(position).getFilePath();
                        intent = new Intent(context, IndoorHistoryActivity.class);
                        intent.putExtra("path", logPath);
                        context.startActivity(intent);
                        break;
                    case "cqt":
                        intent = new Intent(context, CQTDetailActivity.class);
                        intent.putExtra("cqtId", logs.get(position).getCqtId());
                        intent.putExtra("logCsvFile", logs.get(position).getFilePath());
                        // 再次检测文件是否正常
                        CsvRecorder recorder = new CsvRecorder();
                        // The CQT screen starts only if the CSV still yields at least one record;
                        // otherwise a toast asks the user to check the log file.
                        List<?> l = recorder.readRecords(logs.get(position).getFilePath());
                        if (l.size() > 0)
                            context.startActivity(intent);
                        else
                            ToastUtil.show(context, "读取LOG异常,请检查LOG文件");
                        break;
                }
            }
        });
        holder.logLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showRenameDialog(logs.get(position));
                // showRenameDialog only shows the dialog, and the rename happens later in its
                // confirm handler, so this rebind runs with the data unchanged.
                LogListAdapter.this.notifyDataSetChanged();
                // The long press is consumed, so the row's click handler does not also run when the
                // finger lifts.
                return true;
            }
        });
        // Opens the log file in an external viewer with a spreadsheet MIME type. Any exception,
        // such as having no app that handles the type, shows a toast asking the user to install an
        // office app.
        holder.openFileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                try {
                    Uri data;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        data = FileProvider.getUriForFile(context, "com.hl.mromrs.networkoptimize.fileprovider", new File(logs.get(position).getFilePath()));
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        data = Uri.fromFile(new File(logs.get(position).getFilePath()));
                    }
                    intent.setDataAndType(data, "application/vnd.ms-excel");
                    context.startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.show(context, "请安装office软件打开");
                }
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name fills the "name = ?" placeholder, so every record with this log's name
                // is removed before the file and the list entry.
                DbManager.getInstance().deleteWhere(LogTable.class, "name = ?", logs.get(position).getName());
                String path = logs.get(position).getFilePath();
                File file = new File(path);
                if (file.exists())
                    file.delete();
                logs.remove(position);
                // Removal shifts every later log down by one while each row's listeners hold the
                // position they were bound with, so all rows are rebound to capture current
                // positions.
                LogListAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Builds a fresh dialog from rename_layout with cancel and confirm buttons and stores it in
     * the dialog field before wiring the handler that uses that field.
     */
    private void showRenameDialog(final LogTable logTable) {
        dialog = new MessageDialog(context, R.layout.rename_layout, new int[]{R.id.dialog_cancel, R.id.dialog_sure});
        dialog.setListener(new MessageDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(MessageDialog dialog, View v) {
                switch (v.getId()) {
                    case R.id.dialog_cancel:
                        LogListAdapter.this.dialog.dismiss();
                        ToastUtil.show(context, "放弃重命名");
                        break;
                    case R.id.dialog_sure:
                        EditText editText = (EditText) LogListAdapter.this.dialog.findViewById(R.id.dialog_Edit);
                        String rename = editText.getText().toString();
                        DbManager dbManager = DbManager.getInstance();
                        // A name is accepted only if no log already has it and it is not empty. A
                        // duplicate shows the duplicate-name toast and an empty name shows the
                        // failure toast; in both cases the dialog stays open.
                        if (dbManager.findLogTableByName(rename, LogTable.class) == null) {
                            if (!rename.equals("")) {
                                dbManager.renameLogTable(rename, logTable.getName(), logTable);
                                File logFile = new File(logTable.getFilePath());//之前的路径
                                File renamePath = null;
                                switch (logTable.getType()) {
                                    case "indoor":
                                        // An indoor log's picture shares the CSV's base name: a
                                        // log at .../log/a.csv has its picture at .../log/a.jpg,
                                        // which moves to the indoor test dir + "/log/" + new name
                                        // + ".jpg" if it exists.
                                        String substring = logTable.getFilePath().substring(0, logTable.getFilePath().lastIndexOf("."));
                                        String jpg = substring + ".jpg";
                                        File jpgFile = new File(jpg);
                                        File newJpgFile = new File(StorageUtil.init(context).getIndoorTestDir()+"/log/"+rename+".jpg");
                                        if (jpgFile.exists())
                                            jpgFile.renameTo(newJpgFile);
                                        // Each type's CSV moves to its type's test dir plus "/" +
                                        // new name + ".csv", with indoor logs under an extra log
                                        // subfolder. An unknown type leaves renamePath null, so no
                                        // file moves and the dialog stays open.
                                        renamePath = new File(StorageUtil.init(context).getIndoorTestDir()+"/log/"+rename+".csv");//重命名路径
                                        break;
                                    case "cqt":
                                        renamePath = new File(StorageUtil.init(context).getCqtTestDir()+"/"+rename+".csv");
                                        break;
                                    case "road":
                                        renamePath = new File(StorageUtil.init(context).getRoadTestDir()+"/"+rename+".csv");
                                        break;
                                    case "dt":
                                        renamePath = new File(StorageUtil.init(context).getDtTestDir()+"/"+rename+".csv");
                                        break;
                                }
                                if (renamePath != null) {
                                    // Only after a successful move is the stored path updated to
                                    // the new location.
                                    if (logFile.renameTo(renamePath))
                                        dbManager.setLogTableFilePath(renamePath.getPath(), rename, logTable);
                                    LogListAdapter.this.notifyDataSetChanged();
                                    LogListAdapter.this.dialog.dismiss();
                                    ToastUtil.show(context, "重命名成功");
                                }
                            } else {
                                ToastUtil.show(context, "重命名失败");
                            }
                        } else {
                            ToastUtil.show(context, "命名重复，请重新命名");
                        }
                        break;
                }
            }
        });
        dialog.show();
        dialog.setMessage("重命名log");
    }

    class ViewHolder {
        SideslipView sideslipView;
        LinearLayout logLayout;
        TextView nameText, timeText, addressText;
        LinearLayout openFileLayout;
        Button deleteButton;
        CheckBox checkBox;
    }
}
