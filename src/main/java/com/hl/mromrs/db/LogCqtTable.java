/*
 * Represents one CQT test session saved through LitePal: its name, address, time and file path,
 * plus lists of web, connect, FTP and speech result records. The list fields form one-to-many
 * links, so LitePal gives each child table a logcqttable_id column pointing back here. The plain
 * list getters return what is held in memory, while the methods ending in List query the database
 * by this id. toString builds its report from the in-memory lists only.
 */
package com.hl.mromrs.db;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class LogCqtTable extends LitePalSupport {
    private int id;
    private String name;
    private String address;
    private String time;
    private String filePath;
    /**
     * These lists start empty so that toString can loop over them without null checks. Callers
     * must not set them to null, because toString iterates them directly.
     */
    private List<LogWebTable> webTables = new ArrayList<>();
    private List<LogConnectTable> connectTables = new ArrayList<>();
    private List<LogFtpTable> ftpTables = new ArrayList<>();
    private List<LogSpeechTable> speechTables = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public List<LogWebTable> getWebTables() {
        return webTables;
    }

    public void setWebTables(List<LogWebTable> webTables) {
        this.webTables = webTables;
    }

    public List<LogConnectTable> getConnectTables() {
        return connectTables;
    }

    public void setConnectTables(List<LogConnectTable> connectTables) {
        this.connectTables = connectTables;
    }

    public List<LogFtpTable> getFtpTables() {
        return ftpTables;
    }

    public void setFtpTables(List<LogFtpTable> ftpTables) {
        this.ftpTables = ftpTables;
    }

    public List<LogSpeechTable> getSpeechTables() {
        return speechTables;
    }

    public void setSpeechTables(List<LogSpeechTable> speechTables) {
        this.speechTables = speechTables;
    }

    /**
     * Runs a fresh query on every call and returns the web rows whose foreign key equals this id.
     * The id must be the saved row id, and the result is not stored in webTables. The three
     * methods below work the same way for their own tables.
     */
    public List<LogWebTable> getWebTableList() {
        return LitePal.where("logcqttable_id = ?", String.valueOf(id))
                .find(LogWebTable.class);
    }

    public List<LogConnectTable> getConnectTableList() {
        return LitePal.where("logcqttable_id = ?", String.valueOf(id))
                .find(LogConnectTable.class);
    }

    public List<LogFtpTable> getFtpTableList() {
        return LitePal.where("logcqttable_id = ?", String.valueOf(id))
                .find(LogFtpTable.class);
    }

    public List<LogSpeechTable> getSpeechTableList() {
        return LitePal.where("logcqttable_id = ?", String.valueOf(id))
                .find(LogSpeechTable.class);
    }

    @Override
    public String toString() {
        // Each child prints with its own toString, one per line, under a section heading (网页, 连接,
        // ftp, 语音). An empty list leaves only its heading. Labels are joined straight onto the
        // previous value, so id 3 and name A give ID:3name:A.
        String webStr = "";
        for (LogWebTable webTable:webTables){
            webStr+=webTable.toString()+"\n";
        }
        String connectStr = "";
        for (LogConnectTable connectTable:connectTables){
            connectStr+=connectTable.toString()+"\n";
        }
        String ftpStr = "";
        for (LogFtpTable ftpTable:ftpTables){
            ftpStr+=ftpTable.toString()+"\n";
        }
        String speechStr = "";
        for (LogSpeechTable speechTable:speechTables){
            speechStr+=speechTable.toString()+"\n";
        }
        return "ID:"+id+"name:"+name+"address:"+address+"time:"+time+
                "\n网页\n"+webStr+"连接\n"+connectStr+"ftp\n"+ftpStr+"语音\n"+speechStr;
    }
}
