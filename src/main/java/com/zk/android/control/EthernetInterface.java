/*
 * Sends text commands to a daemon over an Android local socket in the reserved namespace and turns
 * its numeric-coded replies into booleans, strings, ints and IpInfo objects. The constructor
 * connects, creates a bounded queue and starts a reader thread. That thread reads chunks from the
 * input stream and queues those coded 100 or 200 to 599. Each public command builds a line from
 * one of three prefixes; doCommand writes it with a trailing NUL, then polls and drains the queue
 * under the instance lock. Callers read the first token of the first reply as the code, with 400
 * to 599 meaning failure.
 */
package com.zk.android.control;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.conn.util.InetAddressUtils;

public class EthernetInterface
{
    private static final boolean LOCAL_LOGD = true;
    private static final String TAG = "EthernetInterface.java";
    /**
     * Name of the daemon's socket, looked up in the reserved namespace by the constructor.
     */
    private static final String mSocketName = "ethernetd";
    /**
     * Filled by the reader thread and drained by doCommand; with capacity 50, the reader's put
     * blocks once 50 replies wait unread.
     */
    private BlockingQueue<String> mResponseQueue ;
    /**
     * Every command line is one of these prefixes, a verb and any arguments, separated by single
     * spaces.
     */
    private static final String CMD_INTERFACE_PREFIX		= "ethernet_manager interface";
    private static final String CMD_BOARD_PREFIX			= "ethernet_manager board";
    private static final String CMD_ETHERNETD_PREFIX		= "ethernet_manager ethernetd";

    private LocalSocket 	 mSocket 		= null;
    private OutputStream 	 mOutputStream  = null;
    /**
     * Volatile so the reader thread sees the null that freeze stores and leaves its loop.
     */
    private volatile InputStream 	 mInputStream  	= null;
    private Thread  readThread 	= null;

    public EthernetInterface(){
        mSocket   	= new LocalSocket();
        LocalSocketAddress address = new LocalSocketAddress(mSocketName, LocalSocketAddress.Namespace.RESERVED);
        // If connecting fails the streams stay null, so sendCommand returns false for every
        // command and the reader thread exits on its first pass.
        try {
            mSocket.connect(address);
            mInputStream 	= mSocket.getInputStream();
            mOutputStream 	= mSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(mResponseQueue == null){
            Log.d(TAG, "---->>> new LinkedBlockingQueue<String>(50).");
            mResponseQueue = new LinkedBlockingQueue<String>(50);
        }
        if(readThread == null){
            // The queue must exist before the thread starts, since the thread puts replies into
            // it.
            MyReadThread readRunnable = new MyReadThread();
            readThread = new Thread(readRunnable, MyReadThread.class.getName());
            readThread.start();
            Log.d(TAG, "---->>> MyReadThread start.");
        }
    }

    /**
     * Any code outside 400 to 599 counts as success, so a reply starting "202" or "100" gives true
     * and one starting "501" gives false. Every queued line has a numeric first token, since the
     * reader drops the others, so parseInt here does not throw on queued replies.
     */
    public boolean reset(String deviceName){
        String cmd = String.format("%s %s %s", CMD_INTERFACE_PREFIX, "reset", deviceName);
        ArrayList<String> responses = doCommand(cmd);
        if(responses == null){
            return false;
        }
        String tokens[] = responses.get(0).split(" ");
        if(Integer.parseInt(tokens[0]) < ResponseCode.FailedRangeStart || Integer.parseInt(tokens[0]) > ResponseCode.FailedRangeEnd){
            return true;
        }else{
            return false;
        }
    }

    /**
     * A null info asks for automatic configuration; otherwise the static values are sent in the
     * order ip, prefix length, gateway, dns1, dns2.
     */
    public boolean configure(String deviceName, IpInfo info){
        String cmd = "";
        if(info == null){
            cmd = String.format("%s %s %s %s", CMD_INTERFACE_PREFIX, 
                    "configure", deviceName, "auto");
        } else {
            // The interface is reset twice before a static configuration and the results of both
            // resets are ignored.
            reset(deviceName);
            reset(deviceName);
            String ip = info.getIp();
            int  prefixLen = info.getPrefixLen();
            String gw = info.getGateway();
            String dns1 = info.getDns1();
            String dns2 = info.getDns2();
            cmd = String.format("%s %s %s %s %d %s %s %s", CMD_INTERFACE_PREFIX, 
                    "configure", deviceName, ip == null ? "null" : ip, prefixLen,  
                            gw == null ? "null" : gw, dns1 == null ? " " : dns1, dns2 == null ? " " : dns2);
        }

        ArrayList<String> responses = doCommand(cmd);
        if(responses == null){
            return false;
        }
        String tokens[] = responses.get(0).split(" ");
        if(Integer.parseInt(tokens[0]) < ResponseCode.FailedRangeStart || Integer.parseInt(tokens[0]) > ResponseCode.FailedRangeEnd){
            return true;
        }else{
            return false;
        }        
    }

    /**
     * Returns a one-element list holding the token right after the code in the first reply, or
     * null when there is no reply or the code is a failure.
     */
    public ArrayList<String> listDevices(){
        String cmd = String.format("%s %s", CMD_ETHERNETD_PREFIX, "list_interface");
        ArrayList<String> responses = doCommand(cmd);
        if(responses == null){
            return null;
        }
        String tokens[] = responses.get(0).split(" ");
        if(Integer.parseInt(tokens[0]) >= ResponseCode.FailedRangeStart && Integer.parseInt(tokens[0]) <= ResponseCode.FailedRangeEnd){
            return null;
        }

        ArrayList<String> list = new ArrayList<String>();
        list.add(tokens[1]);
        return list;
    }

    /**
     * Reads the first reply by position: token 2 is the address, 3 the prefix length or a dotted
     * netmask, 4 and 5 the DNS servers and 6 the gateway, so the reply must have at least seven
     * space-separated tokens. A literal "null" leaves that field at its default.
     */
    public IpInfo getIpInfo(String deviceName){
        String cmd = String.format("%s %s %s", CMD_INTERFACE_PREFIX, 
                "get_ip_info", deviceName);
        ArrayList<String> responses = doCommand(cmd);
        if(responses == null){
            return null;
        }
        String tokens[] = responses.get(0).split(" ");
        if(Integer.parseInt(tokens[0]) >= ResponseCode.FailedRangeStart && Integer.parseInt(tokens[0]) <= ResponseCode.FailedRangeEnd){
            return null;
        }

        IpInfo info = new IpInfo();
        if(!tokens[2].equals("null")){
            info.setIp(tokens[2]);
        }
        if(!tokens[3].equals("null")){
            if(tokens[3].indexOf('.') == -1){
                info.setPrefixLen(Integer.parseInt(tokens[3]));
            } else {
                info.setPrefixLen(netmaskToPrefixLen(tokens[3]));
            }
        }
        if(!tokens[4].equals("null")){
            info.setDns1(tokens[4]);
        }
        if(!tokens[5].equals("null")){
            info.setDns2(tokens[5]);
        }
        if(!tokens[6].equals("null")){
            info.setGateway(tokens[6]);
        }

        return info;
    }

    /**
     * The hardware info is the third token of the first reply, taken as a single word.
     */
    public String getHwInfo(String deviceName){
        String cmd = String.format("%s %s %s", CMD_INTERFACE_PREFIX, 
                "get_hw_info", deviceName);
        ArrayList<String> responses = doCommand(cmd);
        if(responses == null){
            return null;
        }
        String tokens[] = responses.get(0).split(" ");
        // Any failure code, 400 to 599, gives null, as in the other commands.
        if(Integer.parseInt(tokens[0]) >= ResponseCode.FailedRangeStart && Integer.parseInt(tokens[0]) <= ResponseCode.FailedRangeEnd){
            return null;
        }
        return tokens[2];
    }

    /**
     * Returns the third token of the first reply as an int, or -1 when there is no reply or the
     * code is a failure.
     */
    public int getStatue(String deviceName){
        String cmd = String.format("%s %s %s", CMD_INTERFACE_PREFIX, 
                "get_cable_state", deviceName);
        ArrayList<String> responses = doCommand(cmd);
        if(responses == null){
            return -1;
        }
        String tokens[] = responses.get(0).split(" ");
        if(Integer.parseInt(tokens[0]) >= ResponseCode.FailedRangeStart && Integer.parseInt(tokens[0]) <= ResponseCode.FailedRangeEnd){
            return -1;
        }
        return Integer.parseInt(tokens[2]);
    }

    public int queryCapacity(int cmdId){
        // Returns 1 when the token after the code is exactly "YES", 0 for any other token, and -1
        // when there is no reply or the code is a failure.
        String cmd = String.format("%s %s", CMD_BOARD_PREFIX, "query_capacity power_control");
        ArrayList<String> responses = doCommand(cmd);
        if(responses == null){
            return -1;
        }
        String tokens[] = responses.get(0).split(" ");
        if(Integer.parseInt(tokens[0]) >= ResponseCode.FailedRangeStart && Integer.parseInt(tokens[0]) <= ResponseCode.FailedRangeEnd){
            return -1;
        }
        return tokens[1].equals("YES") ? 1 : 0;
    }

    public void freeze() {
        // Takes the same lock as doCommand, so a command already writing finishes first;
        // afterwards sendCommand fails and every command returns its failure value.
        synchronized (this) {
            if (mOutputStream != null) {
                try {
                    mOutputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "Failed closing output stream", e);
                }
                mOutputStream = null;
            }
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    Log.w(TAG, "Failed closing input stream", e);
                }
                mInputStream = null;
            }
        }
        try {
            if (mSocket != null) {
                // Closed outside the lock; the reader thread, finding a null stream on its next
                // pass, stops.
                mSocket.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "Failed closing socket", e);
        }
    }

    private static int netmaskToPrefixLen(String netmask) {
        if (!InetAddressUtils.isIPv4Address(netmask)) {
            return 0;
        }
        String[] octets = netmask.split("\\.");
        int count = 0;
        for (int j = 0; j < 4; j++) {
            String octetStr = octets[j];
            long octetLong;
            try {
                octetLong = Long.parseLong(octetStr);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                return 0;
            }
            String binarystr = Long.toBinaryString(octetLong);
            char[] bitArray = binarystr.toCharArray();
            for (char temp : bitArray) {
                if (temp == '1') {
                    ++count;
                }
            }
        }
        return count;
    }

    // Returns the default prefix length for the address class of the given IPv4 address.
    public static int getIpType(String ip){
        if(ip == null){
            return 24;
        }
        ip = ip.trim();
        if(InetAddressUtils.isIPv4Address(ip)){
            if(ipValue(ip) >= ipValue("0.0.0.0") && ipValue(ip) <= ipValue("127.255.255.255")){
                return 8;
            }else if(ipValue(ip) >= ipValue("128.0.0.0") && ipValue(ip) <= ipValue("191.255.255.255")){
                return 16;
            }else if(ipValue(ip) >= ipValue("192.168.3.0") && ipValue(ip) <= ipValue("223.255.255.255")){
                return 22;
            }else if(ipValue(ip) >= ipValue("192.0.0.0") && ipValue(ip) <= ipValue("223.255.255.255")){
                return 24;
            }else if(ipValue(ip) >= ipValue("224.0.0.0") && ipValue(ip) <= ipValue("239.255.255.255")){
                return 32;
            }else if(ipValue(ip) >= ipValue("240.0.0.0") && ipValue(ip) <= ipValue("247.255.255.255")){
                return 0;
            }
        }
        return 24;
    }

    // The address as a number, so that ranges compare by value: "20.0.0.1" is below "128.0.0.0"
    private static long ipValue(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    /**
     * Each instance has its own queue and reader thread, which reads that instance's input stream
     * until it is gone.
     */
    class MyReadThread implements Runnable{
        public void run(){
            // Each read of up to 1024 bytes is handled as one reply, with 10 ms between reads.
            byte[] buffer = new byte[1024];
            int count = 1024;
            int read  = -1;
            while(true){
                try {
                    Thread.sleep(10);
                    // Ends once there is no stream (no connection, or frozen) or the daemon closed it
                    if (mInputStream == null) {
                        break;
                    }
                    read = mInputStream.read(buffer,0,count);
                    if (read < 0) {
                        break;
                    }
                    if(read > 0){
                        // The last byte read is dropped, so a reply ending in its terminator
                        // becomes just its text.
                        String line = new String(buffer, 0, read - 1);
                        String[] tokens = line.split(" ");
                        int code;
                        try {
                            code = Integer.parseInt(tokens[0]);
                        } catch (NumberFormatException nfe) {
                            // Thrown inside the try, so the catch below prints it and the loop
                            // goes on: a reply whose first token is not a number is skipped.
                            throw new NativeDaemonConnectorException(
                                    String.format("Invalid response from daemon (%s)", line));
                        }
                        Log.d(TAG, "Thread receive " + read + " bytes, response: \"" + line + "\"");                                                               
                        // Only command responses are queued; unsolicited broadcasts are dropped.
                        if ((code >= ResponseCode.CommandOkay && code < ResponseCode.UnsolicitedInformational) || code == ResponseCode.ActionInitiated){
                            // Blocks while the queue already holds 50 replies.
                            mResponseQueue.put(line);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, interruption included, is printed and the loop continues; only
                    // a null stream or end of stream ends it.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An inner class, so creating one needs an EthernetInterface instance; unset fields stay null,
     * the prefix length 0.
     */
    public class IpInfo{
        private boolean  isIpv6 	=  false;
        private String   ip 	 	=  null;
        private int 	 prefixLen	=  0;
        private String   dns1 		=  null;
        private String   dns2 		=  null;
        private String   gateway	=  null;
        public boolean IsIpv6() {
            return isIpv6;
        }
        public void setIpv6Mode(boolean ipv6Mode) {
            this.isIpv6 = ipv6Mode;
        }
        public void setIp(String ip) {
            this.ip = ip;
            // Each setIp recomputes the IPv6 flag from the address, replacing any earlier
            // setIpv6Mode call.
            isIpv6 = ip == null ? false : InetAddressUtils.isIPv6Address(ip);
        }
        public String getIp() {
            return ip;
        }
        public int getPrefixLen() {
            return prefixLen;
        }
        public void setPrefixLen(int prefixLen) {
            this.prefixLen = prefixLen;
        }
        public String getDns1() {
            return dns1;
        }
        public void setDns1(String dns1) {
            this.dns1 = dns1;
        }
        public String getDns2() {
            return dns2;
        }
        public void setDns2(String dns2) {
            this.dns2 = dns2;
        }
        public String getGateway() {
            return gateway;
        }
        public void setGateway(String gateway) {
            this.gateway = gateway;
        }
        public String toString(){
            // Null fields print as "null", in the same order configure sends them except that the
            // gateway comes before the DNS servers.
            return String.format("%s %d %s %s %s", ip, prefixLen, gateway, dns1, dns2);
        }
    }

    // One command at a time, so that each takes the replies to its own command
    private synchronized ArrayList<String> doCommand(String cmd) {
        // A failed write returns null at once, without waiting on the queue.
        if(!sendCommand(cmd)){
            return null;
        }
        ArrayList<String> response  = new ArrayList<String>();
        int count = 0;
        String line = null;
        // Polls every 50 ms and gives up after 51 sleeps, about 2.5 seconds, if no reply arrives.
        while(mResponseQueue.peek() == null ){
            try {
                Thread.sleep(50);
                Log.d(TAG, "doCommand waiting response...");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count++;
            if(count > 50){
                break;
            }
        }
        // Takes only the replies queued at this moment, so take does not block; replies arriving
        // later stay queued for the next command.
        while(mResponseQueue.peek() != null){
            try {
                line = mResponseQueue.take();
                Log.d(TAG, "doCommand response: " + line);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            response.add(line);
        }
        // Callers read get(0), so an empty result is turned into null.
        if (response.size() == 0) {            
            return null;
        }
        return response;
    }

    private boolean sendCommand(String cmd) {
        Log.d(TAG, "Send command: \"" + cmd + "\"");
        if (mOutputStream == null) {
            Log.e(TAG, "No connection to daemon",
                    new IllegalStateException());
            return false;
        }
        StringBuilder builder = new StringBuilder(cmd);
        // The NUL byte marks where the command ends for the daemon; the text is encoded in the
        // platform's default charset.
        builder.append('\0');
        try {
            mOutputStream.write(builder.toString().getBytes());
        } catch (IOException e) {
            Log.e(TAG, "IOException in sendCommand", e);
            return false;
        }
        return true;
    }

    /**
     * Reply codes from the daemon; the reader queues 100 and 200 to 599, and callers treat 400 to
     * 599 as failure.
     */
    private class ResponseCode {
        // 1xx: Intermediate response expected
        public static final int ActionInitiated             = 100;

        // 2xx: Success
        public static final  int CommandOkay                 = 200;
        public static final  int ConfigureInterface          = 201;
        public static final  int ResetInterface              = 202;
        public static final  int GetInterfaceHwInfo          = 203;
        public static final  int GetInterfaceIpInfo          = 204;
        public static final  int QueryCapacity               = 205;
        public static final  int GetCableState               = 206;
        public static final  int ListInterface               = 207;

        // 4xx: Fail
        public static final int OperationFailed             = 400;
        /**
         * Every code from 400 to 599 is a failure.
         */
        public static final int FailedRangeStart = 400;
        public static final int FailedRangeEnd = 599;

        // 5xx: Syntax errors
        public static final int CommandSyntaxError          = 500;
        public static final int CommandParameterError       = 501;

        // 6xx: Unsolicited broadcasts
        public static final int UnsolicitedInformational    = 600;
        /**
         * Shares 600 with UnsolicitedInformational, so the reader's check drops these broadcasts
         * like the rest of the 6xx codes.
         */
        public static final int InterfaceAdd                = 600;
        public static final int InterfaceRemove             = 601;
        public static final int CableUnplugin               = 603;
        public static final int CablePlugin                 = 604;
        public static final int DhcpOK                      = 605;
        public static final int DhcpFailed                  = 606;
        public static final int DhcpStopped                 = 607;
        public static final int PowerOnOff                  = 608;
        public static final int ManualConfigured            = 609;
    }

    @SuppressWarnings("unused")
    private class NativeDaemonConnectorException extends RuntimeException {
        private static final long serialVersionUID = 169330400490348868L;
        private int mCode = -1;
        private String mCmd;
        private String mError;
        public NativeDaemonConnectorException(String detailMessage) {
            super(detailMessage);
        }

        public NativeDaemonConnectorException(int code, String cmd, String error) {
            // For command "x", code 400 and error "e", the message reads "Cmd {x} failed with code
            // 400 : {e}".
            super(String.format("Cmd {%s} failed with code %d : {%s}", cmd, code, error));
            mCode = code;
            mCmd = cmd;
            mError = error;
        }

        public int getCode() {
            return mCode;
        }

        public String getCmd() {
            return mCmd;
        }

        public String getError() {
            return mError;
        }
    }
}
