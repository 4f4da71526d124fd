/*
 * Runs a console client that connects through the shared ClientCMDHelper and drives a login
 * sequence by reacting to each decoded server command. connect registers this object as the
 * command listener and starts the connection on a new thread. It reads the host and port from the
 * cloud.host and cloud.port system properties, with fixed defaults. onReceiveCommand chains the
 * steps: a login permit leads to a login request, a login response to a device list request, and a
 * scene list to a sort request. Tokens, history rows and server errors are printed, and every
 * socket close triggers a fresh connect.
 */
package com.prirolia.protocol;

import com.prirolia.protocol.cmd.ServerCommand;
import com.prirolia.protocol.cmd.client.CMD02_Login;
import com.prirolia.protocol.cmd.client.CMD04_GetAllDeviceList;
import com.prirolia.protocol.cmd.client.CMD44_SortSceneMode;
import com.prirolia.protocol.cmd.server.CMD01_ServerLoginPermit;
import com.prirolia.protocol.cmd.server.CMD03_ServerLoginRespond;
import com.prirolia.protocol.cmd.server.CMD05_ServerRespondAllDeviceList;
import com.prirolia.protocol.cmd.server.CMD35_ServerQuerySceneListResult;
import com.prirolia.protocol.cmd.server.CMD49_ServerRegisterWithMethodResult;
import com.prirolia.protocol.cmd.server.CMD5F_ServerQueryHisrotyResult;
import com.prirolia.protocol.cmd.server.CMDFF_ServerException;
import com.prirolia.protocol.history.object.BabyBodyInfo;
import com.prirolia.protocol.object.AppEnv;
import com.prirolia.protocol.object.Row;
import com.prirolia.protocol.object.SceneMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class Test implements ClientCMDHelper.CommandListener {
    
    /**
     * Last scene list received, kept after its order fields have been renumbered.
     */
    private List<SceneMode> sceneList ;

    public static void main(String[] args) {
        Test test = new Test() ;
        test.connect();
    }
    
    private void reconnect() {
        connect();
    }
    
    /**
     * The listener is set before the thread starts, so commands from the new connection reach this
     * object; connection errors are only printed.
     */
    private void connect() {
        final ClientCMDHelper helper = ClientCMDHelper.getInstance() ;
        helper.setCommandListener(this);
        // The connection runs off the calling thread, so connect returns at once.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    helper.connectToServer(System.getProperty("cloud.host", "203.0.113.10"), Integer.getInteger("cloud.port", 220));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onReceiveCommand(ServerCommand cmd) {
        final ClientCMDHelper helper = ClientCMDHelper.getInstance();
        // Dispatches on the command byte, and each case casts to the class whose Command constant
        // matched.
        switch (cmd.CMDByte) {
            case CMD01_ServerLoginPermit.Command : {
                CMD01_ServerLoginPermit cmd01_ServerLoginPermit = (CMD01_ServerLoginPermit) cmd ;
                // The server's key is stored in the helper before the login command is sent.
                helper.setKey(cmd01_ServerLoginPermit.key);
                AppEnv appEnv = new AppEnv("Android%10000", null, 10000, null, null, null, null);
                CMD02_Login cmd02_Login = new CMD02_Login("demo_user%001", "PASSWORD_PLACEHOLDER", 0, appEnv);
                try {
                    helper.sendCMD(cmd02_Login);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break; 
            
            case CMD03_ServerLoginRespond.Command : {
                CMD03_ServerLoginRespond cmd03 = (CMD03_ServerLoginRespond) cmd ;
                System.out.println(cmd03.info.env);
                CMD04_GetAllDeviceList cmd04_GetAllDeviceList = new CMD04_GetAllDeviceList() ;
                try {
                    helper.sendCMD(cmd04_GetAllDeviceList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            
            case CMD05_ServerRespondAllDeviceList.Command : {
                CMD05_ServerRespondAllDeviceList cmd05 = (CMD05_ServerRespondAllDeviceList) cmd ;
                for (Object object : cmd05.deviceList) {
                    
                }
            }
            break;
            
            case CMD35_ServerQuerySceneListResult.Command : {
                CMD35_ServerQuerySceneListResult cmd35 = (CMD35_ServerQuerySceneListResult) cmd ;
                sceneList = cmd35.sceneList ;
                // Sets each scene's order to its list position, so the third scene gets 2, then
                // sends the whole list back in a sort command.
                for (int i = 0; i < sceneList.size(); i++) {
                    SceneMode sceneMode = sceneList.get(i) ;
                    sceneMode.order = i ;
                }
                
                CMD44_SortSceneMode cmd44_SortSceneMode = new CMD44_SortSceneMode(sceneList);
                try {
                    helper.sendCMD(cmd44_SortSceneMode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            
            case CMD49_ServerRegisterWithMethodResult.Command : {
                CMD49_ServerRegisterWithMethodResult cmd49 = (CMD49_ServerRegisterWithMethodResult) cmd ;
                String token = cmd49.token;
                System.out.println(token);
            }
            break;
            
            case CMD5F_ServerQueryHisrotyResult.Command : {
                CMD5F_ServerQueryHisrotyResult cmd5f = (CMD5F_ServerQueryHisrotyResult) cmd ;
                // Only rows whose data is a BabyBodyInfo are printed; other rows are skipped.
                for (int i = 0; i < cmd5f.rows.size(); i++) {
                    Row row = cmd5f.rows.get(i) ;
                    if (row.data instanceof BabyBodyInfo) {
                        BabyBodyInfo babyInfo = (BabyBodyInfo) row.data ;
                        System.out.println(babyInfo.toString());
                    }
                }
            }
            break;
            
            case CMDFF_ServerException.Command : {
                CMDFF_ServerException cmdFF = (CMDFF_ServerException) cmd ;
                System.out.println(cmdFF.info);
            }
            break;

            default:
            break;
        }
    }

    @Override
    public void onSocketConnected() {
    }
    
    /**
     * Formats the current local time as date, a literal T, then time and a numeric zone offset,
     * with a new formatter on each call.
     */
    public static String getCurrentTimestamp() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        String timestamp = sdf.format(calendar.getTime());
        return timestamp;
    }

    @Override
    public void onSocketClosed() {
        // Reconnects immediately on every close, with no delay or retry limit, each time on a new
        // thread.
        System.out.println("closesocket");
        connect() ;
    }
}
