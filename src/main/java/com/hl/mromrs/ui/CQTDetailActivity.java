/*
 * Shows the details of one CQT test run. onCreate reads the run's id and CSV path from the Intent.
 * It loads the stored run through DbManager and turns its web, connect, FTP and speech result
 * tables into parallel group and child lists. It then reads the CSV to average signal values for
 * the first row's ECI. Only after that does initBackButton call initDetailView, which builds a
 * header from the first CSV record, the summary strings and a background cell lookup, and binds
 * every group to an ExpandableListView shown fully expanded; the Baidu reverse geocoder fills in
 * the place name later.
 */
package com.hl.mromrs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.hl.mromrs.adapter.ExpandableDetailAdapter;
import com.hl.mromrs.model.ServiceConfig;
import com.hl.mromrs.model.StringList;
import com.hl.mromrs.model.TestParams;
import com.hl.mromrs.base.BaseActivity;
import com.hl.mromrs.db.DbManager;
import com.hl.mromrs.db.LogConnectTable;
import com.hl.mromrs.db.LogCqtTable;
import com.hl.mromrs.db.LogFtpTable;
import com.hl.mromrs.db.LogSpeechTable;
import com.hl.mromrs.db.LogWebTable;
import com.hl.mromrs.util.CsvRecorder;
import com.hl.mromrs.util.DebugLog;
import com.hl.mromrs.util.NetworkUtils;
import com.hl.mromrs.util.ThreadPools;
import com.hl.mromrs.util.TimeUtil;
import com.hl.mromrs.util.ToastUtil;
import com.hl.mromrs.networkoptimize.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CQTDetailActivity extends BaseActivity {
    private LinearLayout headerView;
    private TextView localText,latText,lonText,dateText;
    private ExpandableListView expandListView;
    private ExpandableDetailAdapter adapter;    //适配器

    private DbManager dbManager;
    private LogCqtTable logCqtTable;
    private File csvFile;
    /**
     * Rows parsed from the CSV in computeSummary; initDetailView reads index 0 many times, so the
     * file must yield at least one row.
     */
    private List<TestParams> records;

    /**
     * Exactly six strings in fixed order (network, ECI, PCI, then the RSRP, RSRQ and SINR
     * averages), read by position into tv1 to tv6.
     */
    private List<String> summaryItems = new ArrayList<>();      //记录CSV文件信息

    /**
     * groups and groupChildren are parallel: each section adds one ServiceConfig here and its
     * child rows at the same index in groupChildren, and the adapter takes both lists together.
     */
    private List<ServiceConfig> groups= new ArrayList<>();      //父View数据源
    private List<List<StringList>> groupChildren = new ArrayList<>();  //子View数据源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cqtdetail);
        // DbManager must be set before loadIntentData, which queries it.
        dbManager = DbManager.getInstance();
        //初始化数据
        loadIntentData();

        //返回按钮
        initBackButton();
    }

    /**
     * Besides wiring the back arrow, this is where initDetailView is called, so the detail list is
     * built only after loadIntentData has filled records, summaryItems and the groups.
     */
    private void initBackButton(){
        ImageView backImg = findViewById(R.id.iv_back);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initDetailView();
    }

    /**
     * Builds the header from the first CSV record and summaryItems, then attaches it and the
     * grouped sections to the list; it reads records.get(0) and six summary entries, so both must
     * be filled before it runs.
     */
    private void initDetailView(){
        expandListView = findViewById(R.id.expand_listview);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent so it can be attached below with addHeaderView.
        headerView = (LinearLayout) inflater.inflate(R.layout.cqtdetail_header_layout,null,false);
        localText = headerView.findViewById(R.id.tv_local);

        //根据经纬度反地理编码
        double lat=0,lon=0;
        // The first CSV record's Baidu latitude and longitude are parsed.
        // If either is empty, the place shows as unknown and both stay 0.
        if(!records.get(0).getBdLatitude().equals("") && !records.get(0).getBdLongitude().equals("")){
            // Double.parseDouble throws NumberFormatException on a non-numeric field; the parsed
            // pair goes straight to reverseGeocode with no conversion.
            lat = Double.parseDouble(records.get(0).getBdLatitude());
            lon = Double.parseDouble(records.get(0).getBdLongitude());
            reverseGeocode(new LatLng(lat,lon));
        }else{
            localText.setText("未知地点");
        }

        latText = headerView.findViewById(R.id.tv_lat);
        // A value of exactly 0 shows as "--", which covers the empty-field branch above; 31.2304
        // prints as 纬度:31.230400.
        latText.setText(lat==0?"纬度:--":String.format("纬度:%.6f",lat));

        lonText = headerView.findViewById(R.id.tv_lon);
        lonText.setText(lon==0?"经度:--":String.format("经度:%.6f",lon));

        dateText = headerView.findViewById(R.id.tv_date);
        // The first record's time is parsed with this pattern. If parsing fails, the date
        // view keeps its layout text.
        SimpleDateFormat sBefore = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
        try {
            // getTime must match the pattern: eight digits for year, month and day, a space, then
            // hours:minutes:seconds.millis.
            Date date = sBefore.parse(records.get(0).getTime()); //第一个记录时间
            dateText.setText("时间:"+TimeUtil.formatDate(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //小区信息行内容
        LinearLayout cell1 = headerView.findViewById(R.id.cell1);           //容器
        final TextView tv1 = cell1.findViewById(R.id.tv1);
        final TextView tv2 = cell1.findViewById(R.id.tv2);
        final TextView tv3 = cell1.findViewById(R.id.tv3);
        final TextView tv4 = cell1.findViewById(R.id.tv4);

        final TextView tv5 = cell1.findViewById(R.id.tv5);
        final TextView tv6 = cell1.findViewById(R.id.tv6);
        final TextView cellName = cell1.findViewById(R.id.tv_cellname);

        // The cell lookup runs on the shared executor and stores its result on the first record.
        // It then returns to the UI thread to read that result and set the cell name; when no cell
        // is found the view keeps its layout text.
        ThreadPools.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //获取《工参》中的缺少信息
                String typeDesc = NetworkUtils.buildNetworkLabel(records.get(0).getMcc(),        //正确网络类型
                        records.get(0).getMnc(),records.get(0).getNetworkType());
                String tac = records.get(0).getTac();
                String eci = records.get(0).getEci();                                 //ECI
                String lac = records.get(0).getLac();
                String ci = records.get(0).getCid();
                // 4G labels look up by TAC and ECI. Every other network type looks up
                // by LAC and CID.
                if(typeDesc.contains("4G")){
                    // findCell gets the label plus the identifier pair chosen above; its result,
                    // possibly null, is kept on the record for the UI step below.
                    records.get(0).setSelectedCell(workDb.findCell(typeDesc,tac,eci));
                }else{
                    records.get(0).setSelectedCell(workDb.findCell(typeDesc,lac,ci));
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(records.get(0).getSelectedCell() != null){
                            final String cell_name = records.get(0).getSelectedCell().getCellName();
                            // A found cell with no name prints 小区1:--.
                            cellName.setText("小区1:"+(cell_name==null?"--":cell_name));
                        }
                    }
                });

            }
        });

        // These index reads depend on computeSummary having added six entries in this order.
        tv1.setText(summaryItems.get(0));   //网络
        tv2.setText(summaryItems.get(1));   //ECI
        tv3.setText(summaryItems.get(2));   //PCI
        tv4.setText(summaryItems.get(3));   //RSRP
        tv5.setText(summaryItems.get(4));   //RSRQ
        tv6.setText(summaryItems.get(5));   //SNR



        //----初始化ExpandableListView----
        expandListView.addHeaderView(headerView);
        // The built-in group indicator and dividers are turned off; the adapter is told of each
        // toggle through updateIndicator below.
        expandListView.setGroupIndicator(null);
        expandListView.setDivider(null);

        //设置适配器
        adapter = new ExpandableDetailAdapter(this,groups,groupChildren);
        expandListView.setAdapter(adapter);
        // Every group starts expanded.
        for(int i=0; i<groups.size(); i++){
            expandListView.expandGroup(i);
        }
        //组点击事件(展开和收缩)
        expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so this toggle replaces the list's own;
                // updateIndicator receives the state from before the toggle, so true means the
                // group has just collapsed.
                boolean isExpanded=parent.isGroupExpanded(groupPosition);
                if (isExpanded) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition,true);
                }
                adapter.updateIndicator(groupPosition,isExpanded);
                return true;
            }
        });

        //子条目点击事件
        expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                // Shows the first string of the clicked child row: the site name for web rows, the
                // target name for connect rows, and the running number for FTP and speech rows.
                Toast.makeText(getApplicationContext(),groupChildren.get(groupPosition).get(childPosition).getItems().get(0),Toast.LENGTH_SHORT).show();
                return true;
            }
        });

    }


    //根据经纬度反地理编码查询地址
    private void reverseGeocode(LatLng cenpt) {
        // Each call makes its own GeoCoder; the listener holds it as a final local so it can
        // destroy it.
        final GeoCoder geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            //反地理编码查询结果回调函数
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // The coder is released once its answer is in.
                geoCoder.destroy();
                // On a null or failed result the header keeps its layout text and only a log line
                // is written.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    DebugLog.logError("反地理编码结果","没有找到检索");
                } else {
                    // Province, city, district and street are joined by single spaces and replace
                    // the place text in the header.
                    String address = result.getAddressDetail().province+" "+
                            result.getAddressDetail().city+" "+
                            result.getAddressDetail().district+" "+
                            result.getAddressDetail().street;

                    localText.setText(address);
                }
            }
            //地理编码查询结果回调函数
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }
        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(cenpt));
    }


    //加载数据
    private void loadIntentData(){
        Intent intent = getIntent();
        // A missing cqtId reads as 0; a missing logCsvFile makes new File(null) throw
        // NullPointerException, so that extra is required.
        int cqtId = intent.getIntExtra("cqtId",0);
        String logCsvFile = intent.getStringExtra("logCsvFile");
        //获取cqt数据
        logCqtTable = dbManager.findCqtTableById(cqtId, LogCqtTable.class);
        csvFile = new File(logCsvFile);

        // Sections come from the database row first, then computeSummary reads the CSV; both must
        // finish before initDetailView runs.
        addAllSections(logCqtTable);
        computeSummary();


        DebugLog.logError("详情",String.valueOf(logCqtTable));
    }

    //读取CSV文件，解析信息
    private void computeSummary(){
        //读取文件CSV，先求相同iNet下avrg_RSRP和avrg_RSRQ
        CsvRecorder record = new CsvRecorder();
        // records must hold at least one row, since index 0 is read on the next line.
        records=record.readRecords(csvFile.getPath());             //读取文件CSV
        // Only rows whose ECI matches the first row's value are averaged.
        String eci = records.get(0).getEci();

        // Each metric keeps its own count, so a row with one blank field still adds to the other
        // two averages.
        int rsrpSum = 0;                          //rsrp总和
        int rsrpCount =0;                                //rsrp总计数

        int  rsrqSum = 0;                         //rsrq总和
        int rsrqCount = 0;                               //rsrq总计数

        int  sinrSum = 0;
        int sinrCount = 0;

        for(int k=0;k<records.size();k++){
            if(eci.equals(records.get(k).getEci())){        //小区相同
                //平均RSRP
                if(!records.get(k).getRsrp().equals("")){
                    // Values must be integer strings; Integer.parseInt throws
                    // NumberFormatException on anything else, such as a decimal.
                    rsrpSum += Integer.parseInt(records.get(k).getRsrp());
                    rsrpCount++;
                }

                //平均RSRQ
                if(!records.get(k).getRsrq().equals("")){
                    rsrqSum += Integer.parseInt(records.get(k).getRsrq());
                    rsrqCount++;
                }

                //平均SNR
                if(!records.get(k).getSinr().equals("")){
                    sinrSum +=Integer.parseInt(records.get(k).getSinr());
                    sinrCount++;
                }
            }
        }

        summaryItems.add("网络:"+records.get(0).getNetworkType());
        summaryItems.add("ECI:"+records.get(0).getEci());
        summaryItems.add("PCI:"+records.get(0).getPci());
        // Averages truncate toward zero: values -95 and -100 give -97.5, printed as avrg_RSRP:-97.
        // With no non-blank values the count is 0, 0/0.0 is NaN, and (int)NaN prints 0.
        summaryItems.add(String.format("avrg_RSRP:%d",(int)(rsrpSum*1.0/rsrpCount)));
        summaryItems.add(String.format("avrg_RSRQ:%d",(int)(rsrqSum*1.0/rsrqCount)));
        // SINR is averaged, divided by 10 and shown with one decimal: values 120 and 130 average
        // 125.0 and print as 12.5. With no values the result is NaN and prints as NaN.
        summaryItems.add(String.format("avrg_SINR:%.1f",sinrSum*1.0/sinrCount/10));

    }

    //添加四个模块
    private void addAllSections(LogCqtTable cqtTable){
        // With a null row only a toast shows; groups stays empty and the list shows just the
        // header.
        if(cqtTable!=null){
            //组初始化
            List<LogWebTable> webTableList = cqtTable.getWebTables();
            List<LogConnectTable> connectTableList = cqtTable.getConnectTables();
            List<LogFtpTable> ftpTableList = cqtTable.getFtpTables();
            List<LogSpeechTable> speechTableList = cqtTable.getSpeechTables();

            // Call order sets group order on screen: web, connect, FTP download, FTP upload,
            // speech. A section whose list is empty adds no group.
            addWebSection(webTableList);
            addConnectSection(connectTableList);
            addFtpSection(ftpTableList);
            addSpeechSection(speechTableList);

        }else{
            ToastUtil.showToast(this,"读取Cqt数据失败");
        }
    }

    //增加网页测试
    private void addWebSection(List<LogWebTable> webTableList){
        if(webTableList.size()>0) {
            int success = webTableList.size();
            float totalTime = 0;
            double totalspeed = 0;
            double maxspeed = 0;

            ServiceConfig config = new ServiceConfig();
            config.setIconId(R.mipmap.http);
            config.setTitle("网页测试");

            List<String> labels = new ArrayList<>();
            List<StringList> items = new ArrayList<>();
            for (LogWebTable table : webTableList) {
                // A row counts as successful only when its success rate is exactly 100, so 99.9
                // counts as a failure.
                if(table.getSuccessRate()!=100){
                    success--;
                }

                // Time and average speed are summed over every row, failed ones included, and
                // divided by the row count in the labels.
                totalTime += table.getTime();
                totalspeed += table.getAvrgSpeed();
                maxspeed = maxspeed>table.getMaxSpeed()?maxspeed:table.getMaxSpeed();

                StringList subItems = new StringList();
                List<String> itemsList = new ArrayList<>();
                itemsList.add(table.getWebName());
                itemsList.add(table.getCategory());
                itemsList.add(String.format("%.1f", table.getTime()));
                itemsList.add(String.format("%.1f", table.getSuccessRate()));
                itemsList.add(String.format("%.2f", table.getAvrgSpeed()));
                // A maximum speed of 0 shows as "--", matching the group label below.
                itemsList.add((table.getMaxSpeed() == 0 ? "--" : String.format("%.2f", table.getMaxSpeed())));
                subItems.setItems(itemsList);
                items.add(subItems);
            }
            //父条目内容，显示在页面
            labels.add(String.format("网络:%s", webTableList.get(0).getNetType()));
            // Four rows with one below 100 give success 3 and 3*100.0/4 = 75, printed 成功率:75%; the
            // ratio is truncated, so 2 of 3 prints 66%.
            labels.add(String.format("成功率:%d%%", (int) (success * 100.0 / webTableList.size())));
            labels.add(String.format("平均时长:%.1fs", totalTime / webTableList.size()));
            labels.add(String.format("平均速率:%.2fMbps", totalspeed / webTableList.size()));

            if (maxspeed != 0)
                labels.add(String.format("最大速率:%.2fMbps", maxspeed));
            else
                labels.add("最大速率:--");

            config.setLabels(labels);
            groups.add(config);
            groupChildren.add(items);

        }
    }

    //增加连接测试
    private void addConnectSection(List<LogConnectTable> connectTableList){
        if(connectTableList.size()>0){
            //状态，父条目使用
            int success = connectTableList.size();
            double totalTime = 0;

            ServiceConfig config = new ServiceConfig();
            config.setIconId(R.mipmap.ping);
            config.setTitle("连接测试");

            List<String> labels = new ArrayList<>();
            List<StringList> items = new ArrayList<>();
            for(LogConnectTable table:connectTableList){
                // Only successful rows add their delay to totalTime; a failed row's delay column
                // shows "--".
                if(!table.isSuccess()){
                    success--;
                }else{
                    totalTime +=table.getTimeDelay();
                }

                StringList subItems = new StringList();
                List<String> itemsList = new ArrayList<>();
                itemsList.add(table.getConnectName());
                itemsList.add(table.getCategory());
                // Transmitted, received and loss go in as stored strings, unformatted.
                itemsList.add(table.getTransmitted());
                itemsList.add(table.getReceived());
                itemsList.add(table.getLoss());
                if(table.isSuccess()){
                    itemsList.add(String.format("%.1f",table.getTimeDelay()));
                }else{
                    itemsList.add("--");
                }
                subItems.setItems(itemsList);
                items.add(subItems);
            }

            labels.add(String.format("网络:%s",connectTableList.get(0).getNetType()));
            labels.add(String.format("成功率:%d%%",(int)(success*100.0/connectTableList.size())));
            // The average delay is over the successful rows; with none it shows "--".
            labels.add(success == 0 ? "平均时延:--" : String.format("平均时延:%.1fms",totalTime/success));
            config.setLabels(labels);
            groups.add(config);
            groupChildren.add(items);
        }
    }

    //增加FTP测试
    private void addFtpSection(List<LogFtpTable> ftpTableList){
        // Each row gives one download child; the same row also gives an upload child only when
        // getTotal1() is above 0.
        if(ftpTableList.size()>0){
            double totalDown  = 0;
            double totalDownTime = 0;
            double totalDownSpeed = 0;
            double maxDownSpeed = 0;

            double totalUp  = 0;
            double totalUpTime = 0;
            double totalUpSpeed = 0;
            double maxUpSpeed = 0;

            // number1 counts download rows and number2 counts upload rows, so each group numbers
            // its children from 1 on its own.
            int number1=0,number2=0;

            ServiceConfig config = new ServiceConfig();
            config.setIconId(R.mipmap.ftpdownload);
            config.setTitle("FTP下载测试");

            List<String> downLabels = new ArrayList<>();
            List<StringList> item1 = new ArrayList<>();
            ServiceConfig config2 = new ServiceConfig();
            config2.setIconId(R.mipmap.ftpupload);
            config2.setTitle("FTP上传测试");

            List<String> upLabels = new ArrayList<>();
            List<StringList> item2 = new ArrayList<>();

            for(LogFtpTable table:ftpTableList){
                //下载
                totalDown += table.getTotal();
                totalDownTime += table.getTime();
                totalDownSpeed += table.getAvrgSpeed();
                maxDownSpeed = maxDownSpeed>table.getMaxSpeed()?maxDownSpeed:table.getMaxSpeed();

                StringList subItems1 = new StringList();
                List<String> itemsList1 = new ArrayList<>();
                number1++;
                itemsList1.add(String.valueOf(number1));
                itemsList1.add(table.getServiceName());
                itemsList1.add(String.format("%.1f",table.getTotal()));
                itemsList1.add(String.format("%.1f",table.getTime()));
                itemsList1.add(String.format("%.2f",table.getAvrgSpeed()));
                itemsList1.add(String.format("%.2f",table.getMaxSpeed()));
                subItems1.setItems(itemsList1);
                item1.add(subItems1);

                //上传
                if(table.getTotal1()>0){
                    totalUp += table.getTotal1();
                    totalUpTime += table.getTime1();
                    totalUpSpeed += table.getAvrgSpeed1();
                    maxUpSpeed = maxUpSpeed>table.getMaxSpeed1()?maxUpSpeed:table.getMaxSpeed1();

                    StringList subItems2 = new StringList();
                    List<String> itemsList2 = new ArrayList<>();
                    number2++;
                    itemsList2.add(String.valueOf(number2));
                    itemsList2.add(table.getServiceName());
                    itemsList2.add(String.format("%.1f",table.getTotal1()));
                    itemsList2.add(String.format("%.1f",table.getTime1()));
                    itemsList2.add(String.format("%.2f",table.getAvrgSpeed1()));
                    itemsList2.add(String.format("%.2f",table.getMaxSpeed1()));
                    subItems2.setItems(itemsList2);
                    item2.add(subItems2);
                }
            }

            //下载
            downLabels.add(String.format("网络:%s",ftpTableList.get(0).getNetType()));
            // Total and duration are plain sums over all rows, while the speed label is the mean
            // of the per-row averages: rows at 10 and 20 print 平均速率:15.00Mbps.
            downLabels.add(String.format("总量:%.1fM",totalDown));
            downLabels.add(String.format("时长:%.1fs",totalDownTime));
            downLabels.add(String.format("平均速率:%.2fMbps",totalDownSpeed/ftpTableList.size()));

            config.setLabels(downLabels);
            groups.add(config);
            groupChildren.add(item1);

            //上传
            if(item2.size()>0){
                upLabels.add(String.format("网络:%s",ftpTableList.get(0).getNetType()));
                upLabels.add(String.format("总量:%.1fM",totalUp));
                upLabels.add(String.format("时长:%.1fs",totalUpTime));
                // The upload average is over the rows with upload data.
                upLabels.add(String.format("平均速率:%.2fMbps",totalUpSpeed/item2.size()));

                config2.setLabels(upLabels);
                groups.add(config2);
                groupChildren.add(item2);
            }


        }
    }

    //增加语音测试
    private void addSpeechSection(List<LogSpeechTable> speechTableList){
        if(speechTableList.size()>0){
            //状态，父条目使用
            int success = speechTableList.size();
            // Duration is an int sum over every call, failed ones included, and the label shows
            // that total, not an average.
            int totalTime = 0;
            int number = 0;

            ServiceConfig config = new ServiceConfig();
            config.setIconId(R.mipmap.voice);
            config.setTitle("语音测试");

            List<String> labels = new ArrayList<>();
            List<StringList> items = new ArrayList<>();

            for(LogSpeechTable table:speechTableList){
                if(!table.isSuccess()){
                    success--;
                }
                totalTime+=table.getTime();

                StringList subItems = new StringList();
                List<String> itemsList = new ArrayList<>();
                number++;
                itemsList.add(String.valueOf(number));
                itemsList.add(table.getPhoneNum());
                itemsList.add(String.format("%d",table.getTime()));
                itemsList.add((table.isSuccess()?"成功":"失败"));
                itemsList.add(table.getType());
                subItems.setItems(itemsList);
                items.add(subItems);
            }

            labels.add(String.format("网络:%s",speechTableList.get(0).getNetType()));
            // Same truncated ratio as the other sections: 1 failure out of 3 calls prints 成功率:66%.
            labels.add(String.format("成功率:%d%%",(int)(success*100.0/speechTableList.size())));
            labels.add(String.format("时长:%ds",totalTime));
            // The call type comes from the first row only.
            labels.add(String.format("呼叫类型:%s",speechTableList.get(0).getType()));

            config.setLabels(labels);
            groups.add(config);
            groupChildren.add(items);
        }

    }

    /**
     * The three BaseActivity hooks are left empty; all loading happens once in onCreate.
     */
    @Override
    public void refreshData() {

    }

    @Override
    public void saveData() {

    }

    @Override
    public void releaseResources() {

    }
}
