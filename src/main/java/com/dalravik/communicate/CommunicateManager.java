/*
 * Runs one communication session with a terminal. An AcceptDualThread receives data, PostCMDThread
 * sends commands from a post thread, and, for BSM, a manage thread drains packets that the
 * receiver puts into a bounded queue. start stops any earlier session, builds a receiver for the
 * configured measure type, and then init launches the threads. The manage thread resets the retry
 * count and picks the next command type. The newest instance sits in a static field that release
 * clears.
 */
package com.dalravik.communicate;

import android.os.Handler;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.common.AudioUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class CommunicateManager {

    private static final String TAG = "CommunicateManager";
    private NativeHandlerThread mNativePostThread;
    private NativeHandlerThread mNativeManageThread;
    private AcceptDualThread mAcceptDualThread;
    private DataAnalyzeCallback mDataAnalyzeCallback;
    private Handler mHandler;
    private PostCMDThread postCMDThread;
    /**
     * The queue holds up to 100 packets. The BSM receiver produces them and manageRunnable
     * consumes them.
     */
    private BlockingQueue<AudioDataPacketInfo> mPackageQueue = new ArrayBlockingQueue<AudioDataPacketInfo>(100);
    /**
     * This counts sends since the last reply. postcmdRunnable increments it and manageRunnable
     * resets it to 0.
     */
    private int count = 0;
    /**
     * This holds the previous packet's status and starts at 0 as a field default.
     */
    private short lastStatus;
    private static CommunicateManager mInstance;
    /**
     * Both runnables read this flag, and stop clears it to end their loops.
     */
    private boolean isRunning;
    /**
     * This is read by transmit on each send, so the manage thread's changes take effect on the
     * next send.
     */
    private int communicateType;





    public static CommunicateManager getInstance(){
        return mInstance;
    }

    public CommunicateManager(Handler handler, DataAnalyzeCallback dataAnalyzeCallback) {
        super();

        mHandler = handler;
        mDataAnalyzeCallback = dataAnalyzeCallback;
        // Constructing an instance replaces any older one in getInstance, even before start is
        // called.
        mInstance = this;
    }

    Runnable manageRunnable = new Runnable() {

        @Override
        public void run() {
            // isRunning is checked only between packets. A thread blocked in take stays blocked
            // after stop until a packet arrives or the thread is interrupted.
            while (isRunning) {
                try {
                    AudioDataPacketInfo packageInfo = mPackageQueue.take();
                    int packetInfo = packageInfo.packetInfo;
                    short function = packageInfo.function;
                    short status = packageInfo.status;
                    AudioUtils.printLogInfo("CommunicateManager::", packetInfo
                            + "," + function + "," + status);
                    // 收到终端响应，重置重发计数
                    count = 0;

                    // 根据终端返回的功能码和状态切换下一次发送的命令类型
                    if ((function&0x000f) == 1) {
                        // A low nibble of 1 in function switches later sends to the start command.
                        communicateType = AudioConstants.COMMUNICATE_TYPE_START;
                    }

                    // lastStatus is updated after this test, so it compares two consecutive packets.
                    if(lastStatus == AudioConstants.BSM_STATUS2 && status==AudioConstants.BSM_STATUS1){
                        // For example, if the previous packet reported BSM_STATUS2 ("请采血并注入试片")
                        // and this one reports BSM_STATUS1 ("请插入试片"), later sends use REPEAT. This
                        // test runs after the START test, so REPEAT wins when both hold.
                        communicateType = AudioConstants.COMMUNICATE_TYPE_REPEAT;
                    }
                    lastStatus = status;

                } catch (InterruptedException e) {

                    // An interrupt is only logged, and the loop then checks isRunning again.
                    e.printStackTrace();
                }
            }

        }
    };
    Runnable postcmdRunnable = new Runnable() {

        @Override
        public void run() {
            if (isRunning) {
                // For example, with no reply the sends happen at 0, 2, … 14 s, which is eight
                // sends. The ninth run sees count 8, reports once and stops rescheduling. Each
                // reply resets count and extends the cycle.
                if (count < 8) {

                    transmit();

                    mNativePostThread.postDelayed(postcmdRunnable, 2000);

                    count++;

                } else {

                    AudioUtils.sendMessage(TAG, mHandler,
                            73, 0xff, 0xff, "终端无响应，结束本次检测");
                }
            }
        }
    };

    /**
     * This variant alone creates the manage thread and repeats the query command. init(int) sends
     * a single command and starts nothing that takes from mPackageQueue.
     */
    private void init(){

        postCMDThread = new PostCMDThread(mHandler);
        mNativeManageThread = new NativeHandlerThread("CommunicateManageThread");
        mNativePostThread = new NativeHandlerThread("CommunicatePostThread");
        // The flag must be true before posting, because both runnables do nothing when it is
        // false.
        isRunning = true;
        communicateType = AudioConstants.COMMUNICATE_TYPE_QUERY;
        mNativeManageThread.post(manageRunnable);
        mNativePostThread.post(postcmdRunnable);
        mAcceptDualThread.start();

    }

    private void init(int communication){

        postCMDThread = new PostCMDThread(mHandler);
        mNativePostThread = new NativeHandlerThread("CommunicatePostThread");
        isRunning = true;
        communicateType = communication;
        mNativePostThread.post(new Runnable() {

            @Override
            public void run() {
                if (isRunning) {

                    transmit();

                }
            }
        });
        mAcceptDualThread.start();

    }

    /**
     * Any previous receiver is released, with a 100 ms pause, before a new one is built.
     */
    private void prepare(){
        if(null != mAcceptDualThread){

            mAcceptDualThread.release();
            mAcceptDualThread = null;
            AudioUtils.sleepThread(100L);

        }

        // If the measure type is neither ETM nor BSM, mAcceptDualThread stays null and the prepare
        // call below fails.
        if(AudioConfigurations.getMeasureType().equals(AudioConstants.MEASURE_TYPE_ETM)){

            // The ETM receiver gets no queue, so no ETM packets reach manageRunnable.
            mAcceptDualThread = new AcceptDualThread(mHandler, mDataAnalyzeCallback, null);

        }else if(AudioConfigurations.getMeasureType().equals(AudioConstants.MEASURE_TYPE_BSM)){

            mAcceptDualThread = new AcceptDualThread(mHandler, mDataAnalyzeCallback, mPackageQueue);

        }

        mAcceptDualThread.prepare();

        AudioUtils.sleepThread(100L);

    }

    private void transmit(){

        postCMDThread.play(communicateType);

    }

    /**
     * After this, getInstance returns null, so the next AudioCommunicater start creates a new
     * manager.
     */
    public void release(){

        /**
         * 停止所有线程并清除单例
         */
        stop();

        mInstance = null;
    }

    public void start(){
        stop();
        prepare();
        init();//在init中才真正启动线程

    }



    public void start(int communication){

        stop();

        prepare();

        init(communication);

    }

    /**
     * postCMDThread is left in place, so a later resume still passes the new handler to it.
     */
    public void stop(){

        isRunning = false;

        if(null != mNativePostThread){

            mNativePostThread.stop();

            mNativePostThread = null;

        }

        if(null != mAcceptDualThread){

            mAcceptDualThread.release();

            mAcceptDualThread = null;

        }

        if(null != mNativeManageThread){

            mNativeManageThread.stop();

            mNativeManageThread = null;

        }

    }

    /**
     * Swaps the handler and callback on the running threads without restarting them. count and
     * communicateType are kept.
     */
    public void resume(Handler handler, DataAnalyzeCallback dataAnalyzeCallback) {

        mHandler = handler;

        mDataAnalyzeCallback = dataAnalyzeCallback;

        // 恢复接收线程
        if(null != mAcceptDualThread){

            mAcceptDualThread.resume(mHandler, mDataAnalyzeCallback);

        }

        // send cmd
        if(null != postCMDThread){

            postCMDThread.resume(mHandler);

        }

    }


/**
 * Callers implement this interface, and the manager passes it on to AcceptDualThread in prepare
 * and resume.
 */
public interface DataAnalyzeCallback{
    /**
     * 分析终端发来的数据包
     * @param packageInfo
     */
    void dataAnalyze(AudioDataPacketInfo packageInfo);
}

}
