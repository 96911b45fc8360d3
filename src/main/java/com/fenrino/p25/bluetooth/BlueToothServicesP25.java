/*
 * Keeps a Bluetooth serial (SPP) link to a printer in static fields shared by every caller, and
 * parses card track data that arrives on it. onStart reads a MAC address or a stop request from
 * its intent and runs it on the conexao handler thread. connectToDevice opens the RFCOMM socket,
 * stores its streams and builds the Printer over a ProtocolAdapter channel, and then
 * startReceiveThread starts reading. ReceiveThread gathers chunks between PocketPos.FRAME_START
 * and FRAME_END into packdata and posts message 3. The handler copies and unpacks that frame and
 * writes the tracks to Global.cardinfo. The static send and print methods write through the same
 * MsgWriter and mPrinter, so they have effect only after a connect.
 */
package com.fenrino.p25.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import br.si.autorod.activities.MainActivity;

import com.fenrino.p25.global.Global;
import com.fenrino.p25.model.BDevice;
import com.fenrino.p25.pockdata.PocketPos;
import com.fenrino.p25.util.NumberUtil;
import com.fenrino.p25.util.StringUtil;
import com.fenrino.p25.util.SystemUtil;
import com.fenrino.p25.util.Tracer;
import com.datecs.PrinterSample.network.PrinterServer;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.PrinterInformation;
import com.datecs.api.printer.ProtocolAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class BlueToothServicesP25 extends Service {

	
	/**
	 * Counts received chunks for a log tag; the binary sendSocketMsg resets it to zero before each
	 * write.
	 */
	public static int countResp = 0;
	public static final int STATE_CANCEL_POS = 0x8;

	
	public static final int STATE_SHOW_CARDINFO = 0x9;
    public static final int STATE_NONE = 0; // we're doing nothing
    public static final int STATE_LISTEN = 1; // now listening for incoming
                                                                                                        // connections
    public static final int STATE_CONNECTING = 2; // now initiating an
                                                                                                                    // outgoing connection
    public static final int STATE_CONNECTED = 3; // now connected to a remote
                                                                                                            // device
    public static final int STATE_CONNECTED_FAILED = 4;

    public static final int STATE_CONNECTED_SERVER = 7;

    public static final int STATE_CONNECTED_ANALDATA = 5;
    public static final int STATE_CONNECTED_DOSUCCESS = 6;

    /**
     * Shared flag: ReceiveThread loops while it is true, and connectToDevice returns true without
     * reconnecting while it is set. stopReceiveThread, disconnect, a read exception and
     * connectPrinter all change it.
     */
    public static boolean isreceive = false;
 // 是否在接收线程
    
    public static List<BDevice> contentlist =new ArrayList<BDevice>();
    /**
     * True only while the binary sendSocketMsg is writing.
     */
    public static Boolean printing = false;
    
	public static final int STATE_SHOW_PENDING = 10;
	public static final int STATE_SHOW_PWD = 11;
	
	/**
	 * One printer per process: each initPrinter call replaces mProtocolAdapter and mPrinter.
	 */
	private  static	 Printer mPrinter = null;
	 private  static	 ProtocolAdapter mProtocolAdapter = null;
	 private  static	 PrinterInformation mPrinterInfo = null;
	 private  static	 BluetoothSocket mBluetoothSocket = null;
	 private  static	 PrinterServer mPrinterServer = null;
	 private  static	Socket mPrinterSocket = null;
	 
	 private static boolean mRestart = false;

    /**
     * Every callback is empty, so events pulled by the thread in initPrinter have no effect here.
     */
    private static final ProtocolAdapter.ChannelListener mChannelListener = new ProtocolAdapter.ChannelListener() {

        @Override
        public void onReadEncryptedCard() {

        }

        @Override
        public void onReadCard() {
        }

        @Override
        public void onReadBarcode() {

        }

        @Override
        public void onPaperReady(boolean state) {
        }

        @Override
        public void onOverHeated(boolean state) {
        }

        @Override
        public void onLowBattery(boolean state) {
        }
    };
    
    
    // 消息接收队列
    public Vector<Byte> packdata = new Vector<Byte>(2048);
    /**
     * Set in onStart and startScan; getDefaultAdapter gives null on a device with no Bluetooth
     * adapter, and the connect path is then skipped.
     */
    private BluetoothAdapter mBtAdapter;
    public ReceiveThread receivethread;
    /**
     * Static, so every sender checks this one socket before writing.
     */
    public static BluetoothSocket socket; // 蓝牙，接送实体
    /**
     * Standard Serial Port Profile service UUID, used to open the RFCOMM socket.
     */
    public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    /**
     * connectToDevice passes this same stream to ReceiveThread and to the ProtocolAdapter built in
     * initPrinter.
     */
    private static InputStream btInput; // 蓝牙接收数据流
    public static OutputStream MsgWriter; // 蓝牙发送数据流
    /**
     * Replaced on each read by an array of exactly the bytes read.
     */
    public byte[] btBuf; // 接收数据缓冲

    private MainActivity uiactivity;
    
	private final IBinder mBinder = new LocalBinder();

	// Runs the connect and stop requests of onStart, from onCreate to onDestroy.
	private final HandlerThread conexao = new HandlerThread("conexao");

	/**
	 * getService is package-private, so only code in this package can reach the service instance
	 * through the binder.
	 */
	public class LocalBinder extends Binder { // serivce直接访问的数据
		BlueToothServicesP25 getService() {
			return BlueToothServicesP25.this;
		}
	}
	
	/**
	 * Each call starts a new thread that reads btInput for as long as isreceive stays true.
	 */
	public void startReceiveThread() { // 得到接收线程
	    Log.i("start receive message thread", "start receive message thread");
		 isreceive = true;
		 receivethread = new ReceiveThread();
		 receivethread.start();
	}

	/**
	 * Only clears the flag; the thread ends once its current blocking read returns or throws.
	 */
	public void stopReceiveThread() {
		 isreceive = false;
	}

	// 接收线程
	class ReceiveThread extends Thread {
		public void run() {
			while (isreceive) {
				if (btInput != null) {
					try {
					    int bytesRead;
					    byte[] buffer = new byte[2048]; 
					    // Blocks for up to 2048 bytes; a result of 0 or -1 skips the chunk and the
					    // loop reads again.
					    bytesRead = btInput.read(buffer);
						if (bytesRead > 0) {
							
							 btBuf=new byte[bytesRead];
		        			System.arraycopy(buffer, 0, btBuf, 0,  btBuf.length);
		        			
		        			   for(int i=0;i<btBuf.length;i++){
		        				
		        				
		        				   	Log.i("receive message package data log", btBuf[i]+"_"+i);
		        			}
		        			   
		        			try {
		        				countResp ++;
		        				Log.i("apoi receive data=== " +countResp, new String(btBuf, "utf-8"));
							
		        			} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
		        			
		        			   // 0xC0 开头、0xC1 结尾：完整的数据包
		        			   if (btBuf[0]==PocketPos.FRAME_START&&btBuf[btBuf.length-1]==PocketPos.FRAME_END) {

			        				  // A chunk that both starts with FRAME_START and ends with
			        				  // FRAME_END replaces whatever was being gathered and is
			        				  // handed to the parser at once.
			        				  Log.i("receive message", "put whole data");
			        				
			        				 packdata.clear();
			        				
			        				   for (int i = 0; i < btBuf.length; i++) {
			        					   packdata.add(btBuf[i]);
		                            }
			        				
			        				   sendMsg(3);
				        	
			        			}
			        			else if (btBuf[0]==PocketPos.FRAME_START&&btBuf[btBuf.length-1]!=PocketPos.FRAME_END){ // 数据包的开头部分
			        				
			        				// A new frame start drops any partial frame. Example: chunks
			        				// C0 41 42, then 43, then 44 C1 leave packdata as C0 41 42 43
			        				// 44 C1 and post message 3 only on the last one.
			        				Log.i("receive message package data", "No1");
			        				if (packdata != null && packdata.size() > 0) {
			        					packdata.clear();
			        				}
			        				 for (int i = 0; i < btBuf.length; i++) {
			        					 packdata.add(btBuf[i]);
			        				 }
			        			}
			        			else if(btBuf[0]!=PocketPos.FRAME_START&&btBuf[btBuf.length-1]==PocketPos.FRAME_END){ // 数据包的结尾部分
			        				
			        				Log.i("receive message package data", "No2");
			        				  // A tail is kept only if a frame opened with FRAME_START is
			        				  // being gathered; otherwise it is dropped. If more than 2048
			        				  // bytes were gathered, the frame is discarded and nothing is
			        				  // posted.
			        				  if (packdata != null && packdata.size() > 0 && packdata.get(0) == PocketPos.FRAME_START) {
			        					  if (packdata.size()>(2048)) {
			        						  packdata.clear();
			        						  Log.i("receive message package data", "Clear 2");
											}else{
			        					  for (int i = 0; i < btBuf.length; i++) {
		                                        packdata.add(btBuf[i]);
		                                    }
			        					  	sendMsg(3);}
		                              }
			        			}
			        			else if (btBuf[0] != PocketPos.FRAME_START&&btBuf[btBuf.length-1]!=PocketPos.FRAME_END) { // 数据包的中间部分
			        				  // A middle chunk is appended only to an open frame; the size
			        				  // limit is checked when the tail arrives.
			        				  if (packdata != null && packdata.size()>0 && packdata.get(0) == PocketPos.FRAME_START) {
			        					   for (int i = 0; i < btBuf.length; i++) {
			                                     packdata.add(btBuf[i]);
			                                 }
			                              }
								}
							}
					} catch (Exception e) {
						// Any read failure, such as a closed socket, ends the loop by clearing
						// isreceive.
						e.printStackTrace();
						
						isreceive = false;

					}
				}
			}

		}
	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {

		// Message 3 is the only one handled. Message 1, posted when discovery finishes, falls to
		// default and does nothing.
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 3:// android，接收字符处理。

				    

				    // packdata is copied in one snapshot before unpacking, so the receive thread may go on
				    // clearing or filling it. A null result from FrameUnpack leaves Global.cardinfo unchanged.
				    Byte[] pack = packdata.toArray(new Byte[0]);
				    int len = pack.length;
					byte[] data = new byte[len];
					for (int i = 0; i < len; i++) {
						data[i] = pack[i];
					}
					Log.i("receive message package data", Tracer.dump(data, 0, data.length, true));
					// From here data holds the unpacked payload, and its first byte selects the
					// record type.
					data = PocketPos.FrameUnpack(data, 0, data.length);

					String tracTwo="";
					String tracThree="";
					String tracOne="";
					
					if (data != null) {
					    

					    
						// Worked example: with i = 1 and length digits "0005", the content is
						// data[6..10] and the next track header starts at i = 11.
						if (data[0] == 'H') { //刷卡数据
						    
						    byte[] mByte = new byte[4];
						    int i=1;
						    
	                        Log.i("content length = ", data.length+"");
							
							// 每个磁道：1 字节磁道号，4 字节十进制长度，随后是内容
							do {
								// These returns leave handleMessage at once, so Global.cardinfo
								// keeps its old value and super.handleMessage is not called.
								if (i >= (data.length - 2)) {
									return;
								}
							    
								byte trackNo = data[i];
								
								// A track header needs 5 bytes: the track number and 4 length
								// digits.
								if (i + 5 > data.length) {
									return;
								}
								// The length digits are read as a base-10 number. The check below
								// keeps every copy in bounds: with data.length 20 and i = 1, the
								// content may be at most 14 bytes.
								int trackLength = NumberUtil.parseInt(data, i + 1, 4, 10);
								if (trackLength < 0 || trackLength > data.length - (i + 5)) {
									return;
								}
								
								// Re-reads the same four length bytes in the same base as
								// trackLength, so tempByte has the checked length.
								if (StringUtil.toHexChar(trackNo) == '1') {
								    
			                        mByte[0]=data[i+1];
			                        mByte[1]=data[i+2];
			                        mByte[2]=data[i+3];
			                        mByte[3]=data[i+4];
									byte[] tempByte = new byte[NumberUtil.parseInt(mByte, 0, 4, 10)];
									
									System.arraycopy(data, i + 5, tempByte, 0,
											tempByte.length);
								 
									try {
										tracOne = new String(tempByte, "utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									
									Log.i("track one content=", tracOne);
									
									// Skips the track number, the 4 length digits and the content.
									i = i + 1+4 + tempByte.length;
								}
								if (StringUtil.toHexChar(trackNo) == '2') {
								    Log.i("tracknumber = ",StringUtil.toHexString(trackNo));
			                        mByte[0]=data[i+1];
			                        mByte[1]=data[i+2];
			                        mByte[2]=data[i+3];
			                        mByte[3]=data[i+4];
									byte[] tempByte = new byte[NumberUtil.parseInt(mByte, 0, 4, 10)];
									
									System.arraycopy(data, i + 5, tempByte, 0,
											tempByte.length);
								 
									try {
										tracTwo = new String(tempByte, "utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									
									Log.i("track two content=", tracTwo);
									
									i = i + 1+4 + tempByte.length;
								}
								
								if(StringUtil.toHexChar(trackNo) == '3'){
								    Log.i("tracknumber = ",StringUtil.toHexString(trackNo));
		                         
			                        mByte[0]=data[i+1];
			                        mByte[1]=data[i+2];
			                        mByte[2]=data[i+3];
			                        mByte[3]=data[i+4];
									byte[] tempByte = new byte[NumberUtil.parseInt(mByte, 0, 4, 10)];
									
									System.arraycopy(data, i + 5, tempByte, 0,
											tempByte.length);
									
									try {
										tracThree = new String(tempByte, "utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									
									Log.i("track three content=", tracThree);
									
									i = i + 1+4 + tempByte.length;
								}
								// Any other track number: its header and its content are skipped.
								if (StringUtil.toHexChar(trackNo) < '1' || StringUtil.toHexChar(trackNo) > '3') {
									i = i + 1+4 + trackLength;
								}
								
								Log.i("offset = ", i+"");
							} while (i <= (data.length - 2));
							
                            // A track that did not appear stays an empty string under its heading.
                            Global.cardinfo=("Track 1\n" + tracOne + "\n\n\nTrack 2\n"
                                    + tracTwo + "\n\n\nTrack 3\n" + tracThree);
						} else if( data[0] == 'M'){
						    int length = data.length;
						}
					}
					
					break;
				default:
					break;
				}

			}
			super.handleMessage(msg);

		}
	};

	/* 消息处理结束 */

	/* 服务开始工作 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("Service Start===","Service Start");
		// The adapter is fetched again on each start, so a later startScan or connect uses a fresh
		// reference.
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// A sticky restart brings no intent, and then there is nothing to do.
		if (mBtAdapter != null && intent != null) {
			

		    
			// Either extra may be absent; an empty string is treated the same as a missing one.
			final String macAddress = intent.getStringExtra("macaddress" );
			final String stopservices = intent.getStringExtra("stopservice" );
			
			// connect() blocks, so the requests run in turn on the connect thread, not on the main
			// thread. A connect request and a stop request can arrive in one intent. The connect is
			// handled first, then the stop.
			new Handler(conexao.getLooper()).post(new Runnable() {
			public void run() {
				if (macAddress != null&&macAddress.length()>0) {

					BDevice comboPD = new BDevice();
					comboPD.setDevicemac(macAddress);
					if (connectToDevice(comboPD)) {
						Toast.makeText(BlueToothServicesP25.this, "Conectada com sucesso!", Toast.LENGTH_SHORT).show();
						// The reader starts only after connectToDevice reports success.
						startReceiveThread();
					}
				} 
			
			
				if(stopservices != null&&stopservices.length()>0) {
					Toast.makeText(BlueToothServicesP25.this, "Close Connection", Toast.LENGTH_SHORT).show();
				    // The flag is cleared first. Closing the socket then makes a blocked read
				    // throw, which also ends ReceiveThread. btInput, MsgWriter and mPrinter keep
				    // their old values.
				    stopReceiveThread();
		            if (socket != null) {
		                try {
		                	if (mBtAdapter != null) {
								mBtAdapter.cancelDiscovery();
							}
		                    socket.close();
	                  
		                } catch (Exception e2) {
		                    e2.printStackTrace();
		                }
		            }
				}
			}
			});
		}
		
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) { // 返回LocalBinder
		// Every bind returns the same LocalBinder.
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before onStart posts to the thread's looper; the platform calls onCreate first,
		// and getLooper gives null for a thread that has not started.
		conexao.start();
	}

	@Override
	public void onDestroy() {
		// quitSafely lets requests already posted run before the thread ends.
		conexao.quitSafely();
		super.onDestroy();
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void openBluetoothDevice()
	{
		if (mBtAdapter != null) {
			// enable() starts turning the adapter on and returns without waiting for it.
			if (!mBtAdapter.isEnabled())
				mBtAdapter.enable();
		}
	}
	
	/*发送二进制指令到蓝牙*/
	public static void sendSocketMsg(final byte[] outMsg) {

        printing = true;
        if (socket != null) {
            try {
            	// Resets the response counter so that logged chunks are numbered from the start of
            	// each command.
            	countResp = 0;
                // MsgWriter is set together with socket in connectToDevice. Any failure is logged
                // and printing is still cleared below.
                MsgWriter.write(outMsg);
                MsgWriter.flush();
                String mycmd = new String();
                for (int i = 0; i < outMsg.length; i++) {
                    mycmd += StringUtil.toHexString(outMsg[i]) + " ";
                }
                Log.i("SendMessageLog===",mycmd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        printing = false;

    }
	
	/**
	 * Runs reset, tagged text, a feed of 110 and flush in that order. It returns true only if each
	 * step completes; context is not read.
	 */
	public static boolean printTextDatecs(StringBuffer strValues, Context context) {
        try {

        	// The printer is built over the Bluetooth streams once, by the connect or else by the
        	// first job. Any failure, including absent streams, makes this return false.
        	if (mPrinter == null) {
        		initPrinter(btInput,MsgWriter);
        	}
            Log.d("AUTOROD", "Print Text");
            mPrinter.reset();
            mPrinter.printTaggedText(strValues.toString());
            mPrinter.feedPaper(110);
            mPrinter.flush();
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
	
	/**
	 * Uses the same sequence with a shorter feed of 10 and builds no printer. If none exists yet,
	 * the resulting NullPointerException is caught by the catch below and only logged.
	 */
	public static void printTextDatecsSmallfeedDatecs(StringBuffer strValues) {
        try {
            Log.d("AUTOROD", "Print Text");
            mPrinter.reset();
            mPrinter.printTaggedText(strValues.toString());
            mPrinter.feedPaper(10);
            mPrinter.flush();

        } catch (Exception e) {
         
            e.printStackTrace();
        }
    }
	
	/**
	 * Uses the reset, print, feed, flush sequence with barcode settings; every failure, including
	 * no printer yet, is only logged.
	 */
	public static void printBarCodeDatecs(String strValues) {
        try {
            Log.d("AUTOROD", "Print barcode");
            mPrinter.reset();
            mPrinter.setBarcode(1, false, 2, 2, 100);
            mPrinter.printBarcode(75, strValues);
            mPrinter.feedPaper(110);
            mPrinter.flush();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

	/*只记录指令日志，不发送*/
	public static void sendSocketMsg(final byte[] outMsg,final byte[] outMsg2) {
		   
	        if (socket != null) {
	            try {
	                String mycmd = new String();
	                for (int i = 0; i < outMsg.length; i++) {
	                    mycmd += StringUtil.toHexString(outMsg[i]) + " ";
	                }
	                Log.i("SendMessageLog===",mycmd);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	
	}
	
	/**
	 * 发送消息
	 */
	private void sendMsg(int what) {
		// Can be called from any thread. handleMessage then runs on the handler's thread, where
		// the reader's packdata is parsed.
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	
	/*发送字符串到蓝牙*/
	public  static void sendSocketMsg(final String outMsg) {
		
		if (socket != null) {
			try {
				    // getBytes uses the platform default charset.
				    MsgWriter.write(outMsg.getBytes());
					MsgWriter.flush();
					Log.i("Writing in Printer", outMsg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
		}
	}
	
	
	/*蓝牙对象连接*/
	public boolean connectToDevice(BDevice pd) { // 连接指定蓝牙对象
    

        // While receiving, it returns true without touching the socket.
        if (!isreceive) {
            try {
                boolean status = true;
                String macaddress = pd.getDevicemac().trim();
                // An invalid address makes getRemoteDevice throw IllegalArgumentException, which
                // the IOException handler below does not catch.
                socket = mBtAdapter.getRemoteDevice(macaddress)
                        .createRfcommSocketToServiceRecord(
                                UUID.fromString(SPP_UUID));
                // connect() blocks until the link is up or fails. When reached from onStart, it
                // runs on the connect thread.
                socket.connect(); // 会阻塞
                
                if (socket != null) {

                    Toast.makeText(this, "Conectada com sucesso!", Toast.LENGTH_SHORT).show();
                    // The streams are stored in the static fields before initPrinter, so the
                    // reader, the senders and the printer all share them.
                    btInput = socket.getInputStream();
                    MsgWriter = socket.getOutputStream();
                    // Each connect builds a new printer and starts another event-pulling thread.
                    initPrinter(btInput,MsgWriter);
                } else {
                    status = false;
                }

                return status;
            } catch (IOException e) {
                // On failure the socket is closed and nulled, so later sendSocketMsg calls write
                // nothing.
                Toast.makeText(this,"Conexão falhou",Toast.LENGTH_SHORT).show();
                try { 
                	if (mBtAdapter != null) {
						mBtAdapter.cancelDiscovery();
					}
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                    
                } catch (Exception n) {
                    n.printStackTrace();
                }
            }
            return false;
        }

        return true;

    }

	/*关闭扫描*/
	public void closeDiscovery() {
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered, so this expects doDiscovery to have run first.
			this.unregisterReceiver(mReceiver);
		}
		Toast.makeText(this, "Close Scan", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Results arrive later, one broadcast at a time, through mReceiver into contentlist.
	 */
	public void startScan() { // 扫描蓝牙设备
		if (contentlist != null) {
			contentlist.clear();
		}
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		openBluetoothDevice();
		doDiscovery();

	}

	public void doDiscovery() {
		IntentFilter filter = new IntentFilter();
		// When discovery finds a device
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(mReceiver, filter);

		// If we're already discovering, stop it
		if (mBtAdapter.isDiscovering()) {
			// A running discovery is cancelled first so that startDiscovery begins a new one.
			mBtAdapter.cancelDiscovery();
		}
		// Request discover from BluetoothAdapter
		mBtAdapter.startDiscovery();

	}

	/**
	 * 蓝牙广播接收事件
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Every broadcast it receives shows the toast, whatever its action. Each ACTION_FOUND adds
		// one entry with no duplicate check, and a null name or address leaves that field unset.
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(BlueToothServicesP25.this, "Scaning...", Toast.LENGTH_SHORT).show();
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				BDevice pd = new BDevice();
				if (device.getName() != null) {
					pd.setDevicename(device.getName());
				}
				if (device.getAddress() != null) {
					pd.setDevicemac(device.getAddress());
				}
				if(contentlist != null){
					contentlist.add(pd);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				sendMsg(1);
			}
		}
	};
	
	/**
	 * Talks to the printer on channel 1. A thread polls for events every 50 ms until pullEvent
	 * throws IOException; an interrupt is logged and polling goes on. Older polling threads are
	 * not stopped when this runs again.
	 */
	protected static void initPrinter(InputStream in, OutputStream out)throws IOException {

        mProtocolAdapter = new ProtocolAdapter(in, out);
        ProtocolAdapter.Channel mPrinterChannel = mProtocolAdapter.getChannel(1);
        mPrinterChannel.setListener(mChannelListener);

        // Create new thread to listen for events
        final ProtocolAdapter.Channel channel = mPrinterChannel;
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                    	Thread.sleep(50);
                    } catch (InterruptedException e) {
                    	e.printStackTrace();
                    }
                    try {
                        channel.pullEvent();
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }).start();

        mPrinter = new Printer(channel.getInputStream(), channel.getOutputStream());
        
    }

    /**
     * If SystemUtil reports the service is not running, it is started with the saved MAC so that
     * onStart connects. Otherwise only isreceive is set. The saved PIN is read but not used.
     */
    private static void connectPrinter(Context context) {
        SharedPreferences prefsPrinter = context.getSharedPreferences("prefsPrinter",
                Context.MODE_PRIVATE);
        SystemUtil systemUtil = new SystemUtil(context);
        String printerpin = prefsPrinter.getString("PrinterPin", "");
        String macAddress = prefsPrinter.getString("PrinterMac", "");

        if (!systemUtil.isWorkedService("com.fenrino.p25.bluetooth.BlueToothServicesP25")) {
            Log.i("connect to p25", "connect to p25");

            Intent services = new Intent("com.fenrino.p25.bluetooth.BlueToothServicesP25");
            services.putExtra("macaddress", macAddress);

            context.startService(services);

        } else {
            try {
                isreceive = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
	
	/**
	 * Acts only when a socket exists: it clears the reader flag, closes the socket and then stops
	 * the service.
	 */
	private static void disconnect(Context context) {
		Log
				.i("disconnect", "disconnect");
		Intent services = new Intent(
				"com.fenrino.p25.bluetooth.BlueToothServicesP25");
		try {
			if (socket != null) {

				isreceive = false;
				socket.close();
				context.stopService(services);
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
