package de.ralbetra.homeserver.plugin;

import com.solvirio.Required;

import de.ralbetra.homeserver.connection.ResourcesProcessor;
import de.ralbetra.homeserver.manager.FileManager;
import de.ralbetra.homeserver.manager.ManagerFactory;
import de.ralbetra.homeserver.util.HomeServerContext;
import de.ralbetra.homeserver.util.Log;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Blueprint for plug-in.
 *
 * @param < E > a generic type extends {@link PluginInstance}.
 */
public abstract class Plugin< E extends PluginInstance > {

    private static final String TAG = Log.getLogTag( Plugin.class );

    private String classId;
    private String className;
    private String design;
    private String icons;
    private String language;

    protected String         downloadPath;
    protected String         localDesign;
    protected ResourcesProcessor resourcesProcessor;

    /**
     * Constructor.
     */
    protected Plugin() {}

    /**
     * Abstract method to create plug-in instance.
     *
     * @param instanceId the plug-in instance identifier.
     * @param title the plug-in instance title.
     * @param project the plug-in instance project.
     * @return a plug-in instance.
     */
    public abstract E createInstance( int instanceId, String title, String project );

    /**
     * Configures a plugin which contains the setup specific to a plugin
     *
     * @param classId the class id
     * @param className the class name
     * @param design the design
     * @param icons the icons
     * @param language the language
     */
    public void configure( String classId, String className, String design, String icons, String language ) {

        this.classId   = classId;
        this.className = className;
        this.design    = design;
        this.icons     = icons;
        this.language  = language;

        // Files are saved per profile, e.g. "<filesDir>/7/" for profile 7.
        HomeServerContext homeServerContext = HomeServerContext.getInstance();
        FileManager fileManager             = ManagerFactory.getFileManager();
        this.downloadPath = homeServerContext.getFilesDir().getAbsolutePath() +
            File.separator + homeServerContext.getProfileId() + File.separator;

        String serverAddress = homeServerContext.getAddress();
        String sessionKey    = homeServerContext.getSessionKey();
        // Without an address or session key, resourcesProcessor stays null and no language file is
        // loaded; callers must check for that.
        if ( serverAddress != null && sessionKey != null ) {

            this.resourcesProcessor = new ResourcesProcessor( serverAddress, sessionKey );
            if ( !homeServerContext.isConnectionCancelled ) {

                final String templateUrl = "/quad/plugins/language/" + language;
                // The language file is downloaded only once; a cached copy is reused even if the
                // server holds a newer one.
                if ( !fileManager.fileExists( templateUrl ) ) {
                    this.resourcesProcessor.downloadFile( templateUrl );
                }

                // If the download failed, opening the file throws FileNotFoundException, which is
                // only logged, so the plugin runs without localisation.
                try {
                    new PluginLanguageParser( classId ).parse( fileManager.getInputStream( templateUrl ) );
                } catch ( FileNotFoundException e ) {
                    Log.e( TAG, "LOG00820:", e ); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Gets the local path of the project for this plug-in.<br/>
     * If it doesn't exist then it will be downloaded from remote.<br/>
     * Be aware that this could last very long!
     *
     * @param project the relative path of the project
     * @return the local path of the project after download is finished
     */
    protected String fetchProjectForInstance( String project ) {

        // Stays null if the connection was cancelled, no processor exists, or the local file
        // cannot be found.
        String localFilePath = null;

        Required.notNull( project, "project" ); //$NON-NLS-1$

        final String projectUrl = "/quad/plugins/project/" + project;
        if ( !HomeServerContext.getInstance().isConnectionCancelled ) {

            FileManager fileManager = ManagerFactory.getFileManager();

            // A locally present project is never refreshed from the server.
            if ( !fileManager.fileExists( projectUrl ) ) {

                if ( this.resourcesProcessor != null ) {
                    localFilePath = this.resourcesProcessor.downloadFile( projectUrl );
                }
            } else {

                File project2File = fileManager.getLocalFile( projectUrl );
                if ( project2File != null ) {
                    localFilePath = project2File.getAbsolutePath();
                }
            }
        }

        return localFilePath;
    }

    public String getClassId() { return this.classId; }

    public String getClassName() { return this.className; }

    public String getDesign() { return this.design; }

    public String getLocalDesign() { return this.localDesign; }

    public ResourcesProcessor getResourcesProcessor() { return this.resourcesProcessor; }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder( 100 );
        sb.append( "Plugin" ).append( "{\n" );
        sb.append( "super=" ).append( super.toString() ).append( ",\n" );
        sb.append( "classId='" ).append( this.classId ).append( '\'' ).append( ",\n" );
        sb.append( "className='" ).append( this.className ).append( '\'' ).append( ",\n" );
        sb.append( "design='" ).append( this.design ).append( '\'' ).append( ",\n" );
        sb.append( "icons='" ).append( this.icons ).append( '\'' ).append( ",\n" );
        sb.append( "language='" ).append( this.language ).append( '\'' ).append( ",\n" );
        sb.append( "downloadPath='" ).append( this.downloadPath ).append( '\'' ).append( ",\n" );
        sb.append( "resourcesProcessor=" ).append( this.resourcesProcessor ).append( ",\n" );
        sb.append( "localDesign='" ).append( this.localDesign ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }
}
