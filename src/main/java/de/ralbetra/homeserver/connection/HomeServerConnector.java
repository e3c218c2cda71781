package de.ralbetra.homeserver.connection;

import android.database.sqlite.SQLiteMisuseException;
import android.text.TextUtils;

import com.solvirio.Required;

import de.ralbetra.homeserver.dao.ProfileDatabase;
import de.ralbetra.homeserver.manager.DatabaseManager;
import de.ralbetra.homeserver.manager.FileManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.model.Profile;
import de.ralbetra.homeserver.parser.ClientLanguageParser;
import de.ralbetra.homeserver.parser.ClientPluginParser;
import de.ralbetra.homeserver.parser.ClientProjectParser;
import de.ralbetra.homeserver.parser.ClientTemplateParser;
import de.ralbetra.homeserver.receiver.ConnectionEvent;
import de.ralbetra.homeserver.template.CommunicationType;
import de.ralbetra.homeserver.util.Constants;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;
import de.ralbetra.homeserver.util.NetworkUtils;
import de.ralbetra.homeserver.util.NumberUtils;
import de.ralbetra.homeserver.util.TimeMeasurement;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handles a connection (tag value update and command) processing to the HomeServer.
 */
@SuppressWarnings("StringBufferWithoutInitialCapacity")
public class HomeServerConnector {

    // =============================================================
    //  Tags
    // =============================================================

    static final String TAG = Log.getLogTag(HomeServerConnector.class);

    private static final String TAG_IN  = HomeServerConnector.class.getSimpleName() + "-in";
    private static final String TAG_OUT = HomeServerConnector.class.getSimpleName() + "-out";

    private static boolean      canceledConnCanBeReloaded = false;
    private static Profile      currentProfile;
    private static HomeServerConnector              hsConnector;

    String codedAdminPassword;
    volatile boolean    connectCanceled;
    volatile ConnectionHandler  connectionHandler;
    private Thread connectionThread;
    String currentAddress;
    private CharSequence        encodedPassword = "";
    String hasNormalPW;
    String isSystemUser;
    ConnectionEvent.Detail majorDisconnectedDetail;
    private final ConnectorCallback connectorCallback;
    private boolean     notify;
    private volatile Profile       profile;
    String projectId;
    private ResourcesProcessor resourcesProcessor;
    private String salt;
    String sessionKey;
    volatile Socket           socket;
    volatile BufferedReader   socketInputBuffer;
    volatile DataOutputStream socketOutputStream;
    String startTime;
    String systemId;
    String userGroup;
    private InputStream xmlInputStream;

    // =============================================================
    //  Methods
    // =============================================================

    public static boolean canBeReloadedAfterCanceling() {
        return canceledConnCanBeReloaded;
    }

    public static CharSequence encodePassword(String username, String password, String salt) {
    	CharSequence retval = "";

        if (null != salt) {
            byte[] temp      = salt.getBytes();
            byte[] firstKey  = new byte[64];
            byte[] secondKey = new byte[64];

            for (int i = 0; i < 64; ++i) {
                if (temp.length > i) {
                    firstKey[i]  = (byte) (temp[i] ^ 0x5c);
                    secondKey[i] = (byte) (temp[i] ^ 0x36);
                }
                else {
                    firstKey[i]  = 0x5c;
                    secondKey[i] = 0x36;
                }
            }

            String l_firstKey  = new String(firstKey);
            String l_secondKey = new String(secondKey);
            retval = md5(l_firstKey + md5(l_secondKey + username + password).toUpperCase()).toUpperCase();
        }

        return retval;
    }

    /**
     * converts a string to lower md5 format.
     *
     * @param s
     *        the string
     * @return the converted string or null if an exception occurs.
     */
    public static String md5(String s) {
        String retval;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(s.getBytes());
            byte[] digest = messageDigest.digest();

            StringBuilder hexString = new StringBuilder(digest.length << 1);
            for (byte aDigest : digest) {
                hexString.append(Character.forDigit((aDigest & 0xf0 /* 0b11110000 */) >> 4, 16));
                hexString.append(Character.forDigit(aDigest & 0x0f /* 0b00001111 */, 16));
            }

            retval = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "LOG00130:", e);
            retval = null;
        }

        return retval;
    }

    protected static String prepareCommand(String[] commands) {
        StringBuilder command = new StringBuilder(1000);

        for (int i = 0; i < commands.length; i++) {
            command.append(commands[i]);
            if (i < commands.length - 1) {
                command.append('|');
            }
        }
        command.append('\u0000');

        return command.toString();
    }

    public HomeServerConnector(ConnectorCallback connectorCallback) {
        this.connectorCallback = connectorCallback;
        hsConnector = this;

        // start with the temporary profile
        // the profile is replaced when connecting
        this.profile = ManagerFactory.getProfileManager().tmpProfile;
    }

    /**
     * This method is used to stop an current attempt to make a new connection to
     * the HomeSever.
     */
    public void cancelConnect() {
        connectCanceled = true;
        if (connectionHandler != null) {
            connectionHandler.setConnectionCancelled();
        }

        if (resourcesProcessor != null) {
            resourcesProcessor.setInterrupted();
        }

        if (connectionThread != null) {
            connectionThread.interrupt();
        }
        disconnect(true);
        connectionHandler = null;
    }

    protected String commandToString(HomeServerCommand command) throws UnsupportedOperationException {
        String[] commandArray;

        if (command instanceof SequenceCommand) {
            SequenceCommand sequenceCommand = (SequenceCommand) command;
            commandArray = new String[]{
                    "20",
                    String.valueOf(sequenceCommand.sequenceId),
                    String.valueOf(sequenceCommand.action.ordinal())
            };
        } else if (command instanceof SceneCommand) {
            SceneCommand sceneCommand = (SceneCommand) command;
            commandArray = new String[]{
                    "21",
                    String.valueOf(sceneCommand.sceneId),
                    String.valueOf(sceneCommand.action.ordinal())
            };
        } else if (command instanceof SetValueCommand) {
            SetValueCommand setValueCommand = (SetValueCommand) command;
            commandArray = new String[]{
                    "1",
                    String.valueOf(setValueCommand.tagId),
                    String.valueOf(setValueCommand.value).replace(",", ".")
            };

            // save command for time measurement
            TimeMeasurement.measureTag(setValueCommand.tagId, TAG_OUT);
        }else if (command instanceof TimerEventCommand) {
            TimerEventCommand timerEventCommand = (TimerEventCommand) command;
            commandArray = new String[]{
                    "13",
                    String.valueOf(timerEventCommand.timerId),
                    String.valueOf(timerEventCommand.operation),
                    String.valueOf(timerEventCommand.eventId),
                    timerEventCommand.binData
            };
        }else if (command instanceof TimerHeaderCommand) {
            TimerHeaderCommand timerHeaderCommand = (TimerHeaderCommand) command;
            String active = timerHeaderCommand.isActive ? "1" : "0";
            commandArray = new String[]{
                    "12",
                    String.valueOf(timerHeaderCommand.timerId),
                    String.valueOf(active)
            };
        }
        else {
            String tmp = "null";
            if (command != null)
            {
                tmp = command.toString();
            }
            throw new UnsupportedOperationException(String.format("command not supported %s", tmp));
        }

        return prepareCommand(commandArray);
    }

    /**
     * This method starts the thread for connecting to the HomeServer.
     *
     * @param connectProfile     the profile
     * @param forceManagerInit if true the {@link #initializeManagers(FileManager)} will be invoked
     */
    public synchronized void connect(Profile connectProfile, boolean forceManagerInit) {
        Log.d(TAG, "+ connect\n> connectProfile   = %1$s\n> forceManagerInit = %2$b", connectProfile, forceManagerInit);
        Required.notNull(connectProfile, "connectProfile");

        this.notify = true;
        connectCanceled = false;
        majorDisconnectedDetail = ConnectionEvent.Detail.NONE;

        currentProfile = connectProfile;
        this.profile   = currentProfile;

        if (socket != null) {
            Log.w(TAG, "ignoring connect\nconnectionHandler : %1$s\nsocket          : %2$s", connectionHandler, socket);
        }
        else {
        	Profile demoProfile = ManagerFactory.getProfileManager().getDefaultProfile();
        	if (Constants.getInstance().DEMO_MODE && demoProfile != null && profile.getId() != demoProfile.getId()) {
        		Log.w(TAG, "ignoring connect - not Demo Server");
        	}
        	else if (NetworkUtils.isNetworkConnectionAvailable()) {
                notifyOnStateChange(ConnectionEvent.Type.CONNECTING);
                startConnectionThread(forceManagerInit);
            }
            else {
                notifyOnStateChange(ConnectionEvent.Type.DISCONNECTED, ConnectionEvent.Detail.NETWORK_UNAVAILABLE);
            }
        }

        Log.d(TAG, "- connect");
    }
    
    public void disconnect() {
        disconnect(true);
    }

    public synchronized void disconnect(boolean notify) {
        Log.d(TAG, "+ disconnect\n> notify = %1$b", notify);

        majorDisconnectedDetail = ConnectionEvent.Detail.NONE;
        notifyOnStateChange(ConnectionEvent.Type.DISCONNECTED, ConnectionEvent.Detail.USER_REQUEST);
        this.notify = notify;
        new Thread(new DisonnectionHandler()).start();

        Log.d(TAG, "- disconnect");
    }

    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
    	
        // close open streams
        try {
        	if (xmlInputStream != null)
        		xmlInputStream.close();
        } catch (IOException e) {
            Log.e(TAG, "LOG02030:", e);
        }
    }

    private void initializeManagers(FileManager fileManager) {
        try {
            xmlInputStream = fileManager.getInputStream("/quad/client/client_project.xml");
            new ClientProjectParser(NumberUtils.parseLong(userGroup, 0L)).parse(xmlInputStream);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "LOG01990:", e);
        }

        if (!connectCanceled) { // Connect was canceled -> do not load any new files
            try {
                xmlInputStream = fileManager.getInputStream("/quad/client/client_language.xml");
                new ClientLanguageParser().parse(xmlInputStream);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "LOG00100:", e);
            }
        }

        if (!connectCanceled) { // Connect was canceled -> do not load any new files
            try {
                ClientTemplateParser clientTemplateParser = new ClientTemplateParser();

                String path = "/quad/client/design_" + Constants.getInstance().DESIGN_ID + "/plugin_templates.xml";
                if (!fileManager.fileExists(path))
                    fileManager.addFileOverrideFromAssets(path);
                xmlInputStream = fileManager.getInputStream(path);
                clientTemplateParser.parse(xmlInputStream, CommunicationType.PLUGIN);

                path = "/quad/client/design_" + Constants.getInstance().DESIGN_ID + "/timer_templates.xml";
                if (!fileManager.fileExists(path))
                    fileManager.addFileOverrideFromAssets(path);
                xmlInputStream = fileManager.getInputStream(path);
                clientTemplateParser.parse(xmlInputStream, CommunicationType.TIMER);

                path = "/quad/client/design_" + Constants.getInstance().DESIGN_ID + "/client_templates.xml";
                xmlInputStream = fileManager.getInputStream(path);
                clientTemplateParser.parse(xmlInputStream, CommunicationType.TAG);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "LOG00110:", e);
            }

            if (!connectCanceled) { // Connect was canceled -> do not load any new files
                try {
                    xmlInputStream = fileManager.getInputStream("/quad/client/quad_plugin.xml");
                    new ClientPluginParser(NumberUtils.parseLong(userGroup, 0L)).parse(xmlInputStream);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "LOG00120:", e);
                }

                if (!connectCanceled) { // Connect was canceled -> do not init any manager with new files

                    // flush the iconManager so that the icons that match the new device are used
                    ManagerFactory.getIconManager().flush();
                    ManagerFactory.getBitmapCacheManager().onLowMemory();
                    ManagerFactory.getFavouriteManager().restore();
                }
            }
        }
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * This method sends all needed information for login to the HomeServer
     * and cares about the response. If the login is correct the method
     * returns true, else false will be returned.
     *
     * @return true if the login was successful
     */
    boolean login() {
        Log.d(TAG, "+ login");

        boolean retval = true;

        String[] commands = {
                "GET /QUAD/LOGIN \r\n\r\n",
                "90|" + profile.getUsername() + "|\u0000",                  // set username
                "92|" + "@encPassword@" + "|\u0000",                 // set encrypted user password
        };

        for (String command : commands) {
            String answer = send(command.replace("@encPassword@", encodedPassword), true);
            if (answer != null) {
                retval = processResponse(answer);
            } else {
                retval = false;
            }
            if (!retval) {
                break;
            }
        }

        Log.d(TAG, "- login\n> retval= %1$s", retval);

        return retval;
    }

    private void notifyOnStateChange(ConnectionEvent.Type event) {
        notifyOnStateChange(event, ConnectionEvent.Detail.NONE);
    }

    private void notifyOnStateChange(ConnectionEvent.Type event, ConnectionEvent.Detail detail) {
        Log.d(TAG, "+ notifyOnStateChange\n> event  = %1$s\n> detail = %2$s", event, detail);

        if (notify) {
            if (ConnectionEvent.Type.DISCONNECTED == event) {
                if (ConnectionEvent.Detail.NONE != majorDisconnectedDetail) {
                    detail = majorDisconnectedDetail;
                }
            }

            Log.i(TAG,
                    "> Event                   : %1$s\n" +
                    "> Detail                  : %2$s\n" +
                    "> majorDisconnectedDetail : %3$s",
                    event, detail, majorDisconnectedDetail);

            connectorCallback.onStateChange(event, detail);
        }

        Log.d(TAG, "- notifyOnStateChange");
    }

    /**
     * This method cares about the resource handling. First it creates a
     * resource processor, next it downloads the resources if needed and
     * finally initializes all managers.
     *
     * @param forceManagerInit if true the managers are initialized even without a new download.
     * @param skipDownload if true the download will be skipped.
     */
    void processResources(boolean forceManagerInit, boolean skipDownload) {
        canceledConnCanBeReloaded = false;
        if (!connectCanceled) {
            DatabaseManager databaseManager = ManagerFactory.getCurrentDatabaseManager();
            databaseManager.setDatabaseId(Long.valueOf(profile.getId()).intValue());

            FileManager fileManager = ManagerFactory.getFileManager();
            fileManager.setProfile(profile);

            this.resourcesProcessor = new ResourcesProcessor(currentAddress, sessionKey);

            Constants constants = Constants.getInstance();
            ProfileDatabase profileDatabase = databaseManager.getProfileDatabase();

            if (constants.FORCE_DOWNLOAD ||
                    profileDatabase.isEmpty() ||
                    !systemId.equals(profile.getSystemId()) ||
                    !projectId.equals(profile.getProjectId())) {

                notifyOnStateChange(ConnectionEvent.Type.DOWNLOADING);
                fileManager.deleteProfileFiles();
                if (!skipDownload)
                    resourcesProcessor.download();

                if (connectCanceled)
                    return;

                boolean xmlVersionIsOk = true;

                if (!constants.FORCE_DOWNLOAD){

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    Document doc = null;
                    try
                    {
                        doc = dbf.newDocumentBuilder().parse(fileManager.getInputStream("/quad/client/design_" + constants.DESIGN_ID + "/client_design.xml"));
                        Element client = doc.getDocumentElement();

                        String version = client.getAttribute("version");

                        if (TextUtils.isEmpty(version))
                            xmlVersionIsOk = false;

                        if (!TextUtils.isEmpty(version))
                        {
                            DefaultArtifactVersion current = new DefaultArtifactVersion("4.0.1");
                            DefaultArtifactVersion serverVersion = new DefaultArtifactVersion(version);
                            if (serverVersion.compareTo(current) < 0)
                                xmlVersionIsOk = false;
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "LOG00140:Error parsing XML", e);
                        cancelConnect();

                        notifyOnStateChange(ConnectionEvent.Type.READING_DATA, ConnectionEvent.Detail.CORRUPTED_DATA);

                        canceledConnCanBeReloaded = true;
                        return;
                    }
                }

                if (!xmlVersionIsOk) {
                    Log.w(TAG, "XML-Version not ok");

                    // Reset file with own version
                    fileManager.addFileOverrideFromAssets("/quad/client/design_" + constants.DESIGN_ID + "/client_design.xml");

                    // Reset icons of own design
                    fileManager.addFileOverrideFromAssets("/quad/client/design_" + constants.DESIGN_ID + "/client_icons.png.zip");
                    fileManager.addFileOverrideFromAssets("/quad/client/design_" + constants.DESIGN_ID + "/client_icons.svg.zip");

                    fileManager.addFileOverrideFromAssets("/quad/client/design_" + constants.DESIGN_ID + "/plugin_templates.xml");
                    fileManager.addFileOverrideFromAssets("/quad/client/design_" + constants.DESIGN_ID + "/timer_templates.xml");
                }
               synchronized (constants.dbLock) {
                   long profileId = HomeServerContext.getInstance().getProfileId();
                   ManagerFactory.getSettingsManager().designParsed(profileId, false);
                   ManagerFactory.getDatabaseManager();
                    // changing file or new download -> force manager init
                    forceManagerInit = true;
                }
            }

            if (!connectCanceled && forceManagerInit) {
                this.initializeManagers(fileManager);
            }
        }
    }

    private boolean processResponse(String response) {
        String [] responseArray = response.split("[|]");

        if(responseArray.length == 0)
            return false;

        int responseType;
        try {
            responseType = Integer.parseInt(responseArray[0]);
        }
        catch (Exception e) {
            Log.w(TAG, "LOG00150:", e);
            return false;
        }

        switch (responseType)
        {
            case 1:
            case 2:
            {// tag value changed
                if (responseArray.length == 4) {
                    try {
                        long tagId      = Long.valueOf(responseArray[1]);

                        // save tag for time measurement
                        TimeMeasurement.measureTag(tagId, TAG_IN);

                        String value    = responseArray[2];
                        boolean force   = Boolean.valueOf(responseArray[3]);

                        connectorCallback.onTagValue(tagId, value, force);
                    }
                    catch (NumberFormatException e) {
                        Log.e(TAG, "LOG00160:got invalid message", e);
                    }
                }
                break;
            }


            case 11:
            {// timer event init
                timerEventInit(responseArray);
                break;
            }

            case 13:
            {// timer event changed

                timerEventChanged(responseArray);
                break;
            }

            case 10:
            {// timer header init
                timerHeaderInit(responseArray);
                break;
            }

            case 12:
            {// timer header changed
                timerHeaderChange(responseArray);
                break;
            }

            case 91: {// login challenge carrying the salt
                if (responseArray.length < 2) {
                    majorDisconnectedDetail = ConnectionEvent.Detail.WRONG_CREDENTIALS;
                    notifyOnStateChange(ConnectionEvent.Type.DISCONNECTED, ConnectionEvent.Detail.WRONG_CREDENTIALS);
                    cancelConnect();
                    return false;
                }

                salt = responseArray[1];
                encodedPassword = encodePassword(profile.getUsername(), profile.getPassword(), salt);
                break;
            }

            case 93:
            {// login accepted, carrying the session data
                if (responseArray.length < 9)
                {
                    majorDisconnectedDetail = ConnectionEvent.Detail.WRONG_CREDENTIALS;
                    notifyOnStateChange(ConnectionEvent.Type.DISCONNECTED, ConnectionEvent.Detail.WRONG_CREDENTIALS);
                    cancelConnect();
                    return false;
                }

                sessionKey          = responseArray[1];
                startTime           = responseArray[2];
                userGroup           = responseArray[3];
                isSystemUser        = responseArray[4];
                hasNormalPW         = responseArray[5];
                codedAdminPassword  = responseArray[6];
                systemId            = responseArray[7];
                projectId           = responseArray[8];
                break;
            }

            case 95:
                return false;

            case 99:
            case 100:
                break;

            default: {
                Log.e(TAG, "unhandled command: " + response);
                break;
            }
        }
        return true;
    }

    /**
     * This method requests all tags from the HomeServer and processes
     * the responses until the server signals the end.
     */
    void processTags() {
        Log.d(TAG, "+ processTags");

        boolean processingSuccessful = true;

        String commandTag = "94||\u0000";

        String answer = send(commandTag, true);
        if (answer != null) {
            processingSuccessful = processResponse(answer);
        } else {
            processingSuccessful = false;
        }

        // read lines from the server until all answer has been read
        if (processingSuccessful) {
            while (processResponse(readFromInputBuffer()));
        }

        Log.d(TAG, "- processTags");
    }

    private String readFromInputBuffer() {
        StringBuilder stringBuilder = new StringBuilder("");

        try {
            int data;
            while ((data = socketInputBuffer.read()) != 0) {
                if (data == -1) {
                    break;
                }

                stringBuilder.append((char) data);
            }
        }
        catch (IOException e) {
            Log.w(TAG, "LOG00180:readFromBufferToStringBuilder: error while reading from buffer", e);
        }
        catch (NullPointerException e) {
            notifyOnStateChange(ConnectionEvent.Type.DISCONNECTED, ConnectionEvent.Detail.INVALID_SERVER);
            Logger.getLogger(HomeServerConnector.class.getName()).log(Level.SEVERE, "connection failed due to empty socketInputBuffer");
        }

        return stringBuilder.toString();
    }

    private String send(final String message, boolean waitForResponse) {
        String retval = null;

        Runnable sendRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (socketOutputStream) {
                        socketOutputStream.write(message.getBytes());
                        socketOutputStream.flush();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "LOG00200:error while sending", e);
                }
            }
        };

        if (waitForResponse) {
            sendRunnable.run(); // execute in same thread

            retval = readFromInputBuffer();
        } else {
            (new Thread(sendRunnable)).start(); // create new thread
        }

        return retval;
    }

    /**
     * This methods serializes the given HomeServerCommand to a string
     * and sends it to the HomeServer.
     *
     * @param command the HomeServerCommand
     */
    public void sendCommand(HomeServerCommand command) {
        String commandString = commandToString(command);
        send(commandString, false);
    }

    void sendPing() {
        String commandTag = "99||\u0000";
        send(commandTag, false);
    }

    private void startConnectionThread(boolean forceManagerInit) {
        connectionHandler = new ConnectionHandler(forceManagerInit);
        connectionThread  = new Thread(connectionHandler);
        connectionThread.start();
    }

    private void timerEventChanged(String[] result) {
        try {
            if (result != null && result.length >= 5)
            {
                int eventId = Integer.valueOf(result[1]);
                long timerId = Long.valueOf(result[2]);
                long tagId = Long.valueOf(result[3]);
                String value = result[4];
                connectorCallback.onTimerEvent(timerId, tagId, eventId, value);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "LOG00210:got invalid message", e);
        }
    }

    private void timerEventInit(String[] result) {
        try {
            if (result != null && result.length >= 4)
            {
                long timerId = Long.valueOf(result[1]);
                long tagId = Long.valueOf(result[2]);
                String value = result[3];
                connectorCallback.onTimerEvent(timerId, tagId, 0, value);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "got invalid message", e);
        }
    }

    protected void timerHeaderChange(String[] result) {
        timerHeaderInit(result);
    }

    protected void timerHeaderInit(String[] result) {
        try {
            if (result != null &&  result.length >= 4)
            {
                long timerId = Long.valueOf(result[1]);
                boolean active = Double.valueOf(result[2]) != 0;
                int numberOfEvents = Integer.valueOf(result[3]);
                int eventId = 0;
                if(result.length > 4) eventId = Integer.valueOf(result[4]);

                connectorCallback.onTimerHeader(timerId,active,numberOfEvents,eventId);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "LOG00220:got invalid message", e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append("HomeServerConnector");
        sb.append("{\nsuper=").append(super.toString());
        sb.append(",\ncodedAdminPassword='").append(codedAdminPassword).append('\'');
        sb.append(",\nconnectCanceled=").append(connectCanceled);
        sb.append(",\nconnectionHandler=").append(connectionHandler);
        sb.append(",\nconnectionThread=").append(connectionThread);
        sb.append(",\nconnectorCallback=").append(connectorCallback);
        sb.append(",\ncurrentAddress='").append(currentAddress).append('\'');
        sb.append(",\nencodedPassword=").append(encodedPassword);
        sb.append(",\nhasNormalPW='").append(hasNormalPW).append('\'');
        sb.append(",\nisSystemUser='").append(isSystemUser).append('\'');
        sb.append(",\nmajorDisconnectedDetail=").append(majorDisconnectedDetail);
        sb.append(",\nnotify=").append(notify);
        sb.append(",\nprofile=").append(profile);
        sb.append(",\nprojectId='").append(projectId).append('\'');
        sb.append(",\nresourcesProcessor=").append(resourcesProcessor);
        sb.append(",\nsalt='").append(salt).append('\'');
        sb.append(",\nsessionKey='").append(sessionKey).append('\'');
        sb.append(",\nsocket=").append(socket);
        sb.append(",\nsocketInputBuffer=").append(socketInputBuffer);
        sb.append(",\nsocketOutputStream=").append(socketOutputStream);
        sb.append(",\nstartTime='").append(startTime).append('\'');
        sb.append(",\nsystemId='").append(systemId).append('\'');
        sb.append(",\nuserGroup='").append(userGroup).append('\'');
        sb.append(",\nxmlInputStream=").append(xmlInputStream);
        sb.append('}');
        return sb.toString();
    }

    private class DisonnectionHandler implements Runnable {

        @Override
        public void run() {
            // disconnect the connection handler
            ConnectionHandler handler = connectionHandler;
            if (handler != null) {
                notifyOnStateChange(ConnectionEvent.Type.DISCONNECTED, ConnectionEvent.Detail.USER_REQUEST);
                // so that its read loop ends instead of taking the closed socket for a lost network
                handler.setConnectionCancelled();
                handler.disconnect();
                if (!isConnected()) {
                    connectionHandler = null;
                }

                // reset errors
                majorDisconnectedDetail = ConnectionEvent.Detail.NONE;
            }

            // disconnect the socket
            Socket openSocket = socket;
            if (openSocket != null)
            {
                try {
                    openSocket.close();
                } catch (IOException e) {
                    Log.e(TAG, "LOG00090:", e);
                }
                socket = null;
                notifyOnStateChange(ConnectionEvent.Type.DISCONNECTED, ConnectionEvent.Detail.USER_REQUEST);
            }
        }
    }

    private class ConnectionHandler implements Runnable {

        // Attributes

        boolean forceManagerInit;

        private boolean isConnectionCancelled;

        // Constructor

        private ConnectionHandler(boolean forceManagerInit) {
            this.forceManagerInit = forceManagerInit;
        }

        // Methods

        public synchronized void connect(String address) throws IOException {
            Log.d(TAG, "+ ConnectionHandler.connect\n> address = %1$s", address);
            Required.notEmpty(address, "address");
            int time = 0;
            while ((time++) < 5 && !NetworkUtils.isNetworkConnectionAvailable()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e(TAG, "LOG00060:", e);
                }
            }

            Log.i(TAG, String.format("connecting to %1$s", address));
            currentAddress = address;

            // split host name and port
            String hostname;
            int    port;

            String[] host = address.split(":");
            Constants constants = Constants.getInstance();
            port     = constants.DEFAULT_PORT;
            hostname = host.length > 0 ? host[0] : "";
            port     = host.length > 1 ? Integer.valueOf(host[1]) : port;

            InetSocketAddress inetSocketAddress = new InetSocketAddress(InetAddress.getByName(hostname), port);

            Socket socket = new Socket();

            socket.setSoTimeout(constants.READ_TIMEOUT);

            socket.connect(inetSocketAddress, constants.CONNECT_TIMEOUT);
            socket.setKeepAlive(true);

            if (connectCanceled) {
                socket.close();
            }
            else {
                HomeServerConnector.this.socket             = socket;
                socketOutputStream  = new DataOutputStream(socket.getOutputStream());
                socketInputBuffer   = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            }

            Log.d(TAG, "- ConnectionHandler.connect");
        }

        public void disconnect() {
            disconnect(ConnectionEvent.Detail.NONE);
        }

        public synchronized void disconnect(ConnectionEvent.Detail disconnectedDetail) {
            if (socket != null) {
                // stop reading

                try {
                    socket.shutdownInput();
                }
                catch (IOException e) {
                    Log.e(TAG, "LOG00070:", e);
                }

                // stop sending
                try {
                    if (socketOutputStream != null) {
                        socketOutputStream.flush();
                    }

                    if (socket != null) {
                        socket.shutdownOutput();
                    }
                }
                catch (IOException e) {
                    Log.e(TAG, "LOG00080:", e);
                }

                try {
                    if (socket != null) {
                        socket.close();
                    }
                }
                catch (IOException e) {
                    Log.e(TAG, "LOG00090:", e);
                }
                socket = null;
            }

            Log.i(TAG, "disconnected");
            notifyOnStateChange(ConnectionEvent.Type.DISCONNECTED, disconnectedDetail);
        }

        @Override
        public void run() {
            Log.d(TAG, "+ ConnectionHandler.run");

            String address1 = null;
            String address2 = null;
            String address3 = null;

            loop: for (int i = 0; i < 4; i++) {
                // if established connection was cancelled
                if (!isConnectionCancelled) {
                    try {
                        switch (i) {
                            case 0:
                                if ((address1 = profile.getAddress1()) != null) {
                                    connect(address1);
                                }
                                break;
                            case 1:
                                if ((address2 = profile.getAddress2()) != null) {
                                    connect(address2);
                                }
                                break;
                            case 2:
                                if ((address3 = profile.getAddress3()) != null) {
                                    connect(address3);
                                }
                                break;
                            default:
                                if (!isConnectionCancelled)
                                    disconnect(ConnectionEvent.Detail.INVALID_SERVER);
                                else
                                    disconnect();
                                // no more attempts
                                break loop;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "LOG00170: connection failed", e);

                        if (!isConnectionCancelled) {
                            // last possible connect address
                            if (i == 3) {
                                disconnect(ConnectionEvent.Detail.ATTEMPTS_EXHAUSTED);
                                break;
                            }
                            else {
                                continue;
                            }
                        }
                        else {
                            break;
                        }
                    }

                    if (!login()) {
                        Log.e(TAG, "login failed");

                        // last possible connect address
                        if (i == 3) {
                            disconnect(ConnectionEvent.Detail.LOGIN_FAILED);
                            break;
                        }
                        else {
                            continue;
                        }
                    }
                    else {
                        notifyOnStateChange(ConnectionEvent.Type.CONNECTING, ConnectionEvent.Detail.LOGIN_SUCCESSFULL);
                    }

                }
                else {
                    // connection was canceled -> stop
                    break;
                }

                // set HomeServerContext properties
                HomeServerContext context = HomeServerContext.getInstance();
                context.setSessionKey(HomeServerConnector.this.sessionKey);
                context.setProfileId(HomeServerConnector.this.profile.getId());
                context.setAddress(HomeServerConnector.this.currentAddress);

                processTags();

                try {
                    processResources(this.forceManagerInit, false);
                } catch (SQLiteMisuseException e) {
                    Log.e(TAG, "LOG02061:", e);
                    isConnectionCancelled = true;
                } catch (IllegalStateException e) {
                    Log.e(TAG, "LOG02060:", e);
                    isConnectionCancelled = true;
                }

                if (!this.isConnectionCancelled)
                {
                    profile.setSystemId(systemId);
                    profile.setProjectId(projectId);
                    ManagerFactory.getProfileManager().saveProfile();

                    notifyOnStateChange(ConnectionEvent.Type.CONNECTED);

                    /*
                     * read from the server and process every incoming message
                     * as long as the connection is established
                     */
                    int errorCount = 0;
                    boolean reschedule = false;

                    while (socket != null && socket.isConnected() && !socket.isClosed()) {

                        StringBuilder stringBuilder = new StringBuilder(1000);
                        int data;

                        try {
                            // read sign by sign
                            while ((data = socketInputBuffer.read()) != -1 && data != 0) {
                                stringBuilder.append((char) data);
                            }

                            processResponse(stringBuilder.toString());

                            // if someone disconnected the connection
                            if (data == -1) {

                                Log.e(TAG, "LOG00199: ConnectionHandler got data == -1");

                                if (NetworkUtils.isNetworkConnectionAvailable()) {
                                    disconnect(ConnectionEvent.Detail.ATTEMPTS_EXHAUSTED);
                                } else {
                                    reschedule = true;
                                    disconnect();
                                    waitForNetwork();
                                }

                                break;
                            }
                            else {
                                errorCount = 0;
                            }
                        }
                        catch (IOException e) {

                            // if the connection was canceled, the socket
                            // is closed and reading throws an exception
                            if (this.isConnectionCancelled) {

                                Log.i(TAG, "LOG00191: connect cancelled", e);
                                disconnect();
                                break;
                            }
                            else {

                                if (e instanceof SocketException) {

                                    Log.e(TAG, "LOG00192: ConnectionHandler got SocketException", e);

                                    reschedule = true;
                                    disconnect();
                                    waitForNetwork();
                                    break;
                                } else if (!NetworkUtils.isNetworkConnectionAvailable()) {
                                    reschedule = true;
                                    disconnect();
                                    waitForNetwork();
                                    break;
                                } else if (errorCount <= 0) {
                                    errorCount++;
                                    sendPing();
                                }
                                else {
                                    Log.w(TAG, "LOG00194: ConnectionHandler error count is too big, forcing disconnect", e);
                                    disconnect(ConnectionEvent.Detail.ATTEMPTS_EXHAUSTED);
                                    break;
                                }
                            }
                        }
                    }

                    if (reschedule) {
                        this.forceManagerInit = false;

                        run();
                    }
                }

                break;
            }

            Log.d(TAG, "- ConnectionHandler.run");
        }

        public void setConnectionCancelled() {
            isConnectionCancelled = true;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(100);
            sb.append("ConnectionHandler");
            sb.append("{\nsuper=").append(super.toString());
            sb.append(",\nforceManagerInit=").append(forceManagerInit);
            sb.append(",\nisConnectionCancelled=").append(isConnectionCancelled);
            sb.append('}');
            return sb.toString();
        }

        private void waitForNetwork() {
            int timeout =  Constants.getInstance().CONNECT_TIMEOUT;

            while (timeout >= 0 && !NetworkUtils.isNetworkConnectionAvailable()) {
                Log.e(TAG, String.format("network available %b", NetworkUtils.isNetworkConnectionAvailable()));
                notifyOnStateChange(ConnectionEvent.Type.DISCONNECTED, ConnectionEvent.Detail.NETWORK_UNAVAILABLE);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.e(TAG, "LOG00230:", e);
                }

                timeout -= 1000;
            }
        }
    }


}
