package oracle.spatial.georaster.tools.etl.wizard;

import java.awt.Image;

import javax.swing.JFrame;

import oracle.bali.ewt.wizard.ImageWizardPage;
import oracle.bali.ewt.wizard.WelcomeWizardPage;
import oracle.bali.ewt.wizard.Wizard;
import oracle.bali.ewt.wizard.WizardDialog;
import oracle.bali.ewt.wizard.WizardEvent;
import oracle.bali.ewt.wizard.WizardListener;
import oracle.spatial.georaster.tools.etl.core.BatchLoaderApp;
import oracle.spatial.georaster.tools.image.Icons;
import oracle.spatial.georaster.tools.messages.Messages;

/**
 * Wizard for creating and running GeoRaster batch loading and exporting scripts.
 * It consists of a welcome page followed by the database connection, option,
 * script editor, run script and progress report pages.
 */
public class WizardControlPanel extends Wizard implements WizardListener {
    //hostApp: true if run from a host application, false if run standalone
	private BatchLoaderApp application;

	private WizardDialog      wizardDialog              = null;
	
	private WelcomeWizardPage wwpWelcome                = null;
	private ImageWizardPage   connectionWizardPage      = null;
	private ImageWizardPage   optionWizardPage          = null;
	public ImageWizardPage    scriptEditorWizardPage    = null;
	private ImageWizardPage   runScriptWizardPage       = null;
	private ImageWizardPage   progressReportWizardPage  = null;
	
	//the panels of the above pages
	public ConnectionWizardPanel connectionWizardPanel = null;
	public OptionWizardPanel optionWizardPanel = null;
	public ScriptEditorWizardPanel scriptEditorWizardPanel = null;
	public ProgressReportWizardPanel progressReportWizardPanel = null;
	public RunScriptWizardPanel runScriptWizardPanel = null;
	
	Icons icons = new Icons();
	
	private boolean hostApp = false;

	private int previousPage;   

    // Creates the wizard pages and runs the wizard dialog
    public WizardControlPanel(BatchLoaderApp application, boolean hostApp, JFrame mainFrame) {
    	
    	this.hostApp = hostApp;
    	this.application = application;
    	application.wizard = this;
    	
    	// The welcome wizard page
        wwpWelcome = 
          createWelcomePage();
        addPage(wwpWelcome);
        setHelpAvailable(false);
        
        // Database connection page
        connectionWizardPage = createConnectionPage();
        addPage(connectionWizardPage);
        
        connectionWizardPanel = (ConnectionWizardPanel) connectionWizardPage.getInteractiveArea();
        connectionWizardPage.addWizardValidateListener(connectionWizardPanel);
        
        // Option page
        optionWizardPage = createOptionPage();
        addPage(optionWizardPage);
        
        optionWizardPanel = (OptionWizardPanel) optionWizardPage.getInteractiveArea();
        optionWizardPage.addWizardValidateListener(optionWizardPanel);
        
        // Batch script editor page
        scriptEditorWizardPage = createScriptEditorPage();
        addPage(scriptEditorWizardPage);
        scriptEditorWizardPanel = (ScriptEditorWizardPanel) scriptEditorWizardPage.getInteractiveArea();
        scriptEditorWizardPage.addWizardValidateListener(scriptEditorWizardPanel);
        
        // Run batch script page
        runScriptWizardPage = createRunScriptPage();
        addPage(runScriptWizardPage);
        runScriptWizardPanel = (RunScriptWizardPanel) runScriptWizardPage.getInteractiveArea();
        runScriptWizardPage.addWizardValidateListener(runScriptWizardPanel);
        
        // Progress report page
        progressReportWizardPage = createProgressReportPage();
        addPage(progressReportWizardPage);
        progressReportWizardPanel = (ProgressReportWizardPanel) progressReportWizardPage.getInteractiveArea();
        progressReportWizardPage.addWizardValidateListener(progressReportWizardPanel);
        
        wizardDialog = createWizardDialog(mainFrame);
        wizardDialog.setTitle("GeoRaster Concurrent Batch Loading and Exporting Wizard");

        addWizardListener(this);
        
    	if (application.skipWelcome) {
    		setSelectedPage(connectionWizardPage);
    	}
        setMustFinish(true);
        
    	// If run from a host app, skip to the option page (no need for database connection)
        if (hostApp) {
        	setSelectedPage(optionWizardPage);
        }

        wizardDialog.runDialog();
    }

    
    /**
     * Create the dialog that shows this wizard
     * @param mainFrame the owner frame of the dialog
     * @return the WizardDialog composed by this method
     */
    private WizardDialog createWizardDialog (JFrame mainFrame) {
        return new WizardDialog(this, mainFrame);
    }


    /**
     * This is the welcome page. The user can provide its own 
     * graphics at the right and bottom of the WizardPage.
     * @return a WelcomeWizardPage
     */
    private WelcomeWizardPage createWelcomePage() {
    	Image image = Icons.getIcon("spatialdeveloper.gif").getImage();
    	WelcomeWizardPage wwpWelcome = new WelcomeWizardPage(image, 
        "GeoRaster ETL",
        "\n\nThis tool provides a wizard to help automatically create batch script for "
        + "loading and exporting raster images on Oracle Spatial GeoRaster."
        + "See \"user_guide.pdf\" for instructions."
		+ "\n\nThe raster format convertion is supported by the GDAL library (www.gdal.org). "
		+ "See file LICENSE.TXT and README for more information, including how to setup "
        + "and use GDAL command lines.");

        wwpWelcome.setSkipNextTime(application.skipWelcome);
        return wwpWelcome;
    }

    /**
     * Database connection page, prefilled from the application properties
     * when they are available.
     * @return an ImageWizardPage
     */
    private ImageWizardPage createConnectionPage() {
		ConnectionWizardPanel connectionWizardPanel = new ConnectionWizardPanel(application);
		
		Image image = Icons.getIcon("spatialdeveloper.gif").getImage();

		if (!application.properties.isEmpty()) {
			connectionWizardPanel.hostNameField.setText(application.properties.getProperty("HOST_NAME"));
			connectionWizardPanel.portNumberField.setText(application.properties.getProperty("PORT_NUMBER"));
			connectionWizardPanel.databaseNameField.setText(application.properties.getProperty("DATABASE_NAME"));
			connectionWizardPanel.userNameField.setText(application.properties.getProperty("USER_NAME"));
		}

		ImageWizardPage connectionPage = new ImageWizardPage(connectionWizardPanel, image, "Database connection");
		
        return connectionPage;
    }


    /**
     * Option page.
     * @return an ImageWizardPage
     */
    private ImageWizardPage createOptionPage() {
		OptionWizardPanel optionWizardPanel = new OptionWizardPanel(application);
		
		String header = Messages.get("ChooseOption");
		Image image = Icons.getIcon("spatialdeveloper.gif").getImage();
		ImageWizardPage optionPage = 
		  new ImageWizardPage(optionWizardPanel, image, header);
		
		return optionPage;
    }

    /**
     * Batch script editor page.
     * @return an ImageWizardPage
     */
    private ImageWizardPage createScriptEditorPage() {
		ScriptEditorWizardPanel scriptEditorWizardPanel = new ScriptEditorWizardPanel(application);

		String header = Messages.get("EditingBatchFile");
		
		ImageWizardPage scriptEditorPage = new ImageWizardPage(scriptEditorWizardPanel, null, header);
		
		return scriptEditorPage;
    }

    /**
     * Run batch script page.
     * @return an ImageWizardPage
     */
    private ImageWizardPage createRunScriptPage() {
		RunScriptWizardPanel runScriptWizardPanel = new RunScriptWizardPanel(application);
		
		String header = Messages.get("RunBatch");
		ImageWizardPage runScriptPage = 
		  new ImageWizardPage(runScriptWizardPanel, null, header);
		
		return runScriptPage;
    }

    private ImageWizardPage createProgressReportPage() {
		ProgressReportWizardPanel progressReportWizardPanel = new ProgressReportWizardPanel();
		
		String header = Messages.get("ProgressReport");
		ImageWizardPage progressReportPage = 
		  new ImageWizardPage(progressReportWizardPanel, null, header);
		
		return progressReportPage;
    }

    /*
     * WizardListener methods
     */
    @Override
    public void wizardSelectionChanged(WizardEvent wizardEvent) {
    	switch (getCurrentPageIndex()) {
    	case 3:  // page 3 is the script editor page
    		if (application.state == BatchLoaderApp.STATE_RUN) {
    			// coming back from the run script page, go back to the option page
    			if (previousPage == 4) {
    				setSelectedPage(optionWizardPage);	
    				previousPage = 2;
    			}
    			else {
    				setSelectedPage(runScriptWizardPage);
    				previousPage = 4;
    			}
    		}
    		break;
    	case 2:  // page 2 is OptionWizardPage
    	default:
    		break;
    	}
    }

    @Override
    public void wizardApplyState(WizardEvent wizardEvent) {
    }

    @Override
    public void wizardCanceled(WizardEvent wizardEvent) {
    	wizardFinished(wizardEvent);
    }

    @Override
    public void wizardFinished(WizardEvent wizardEvent) {
    	application.close(!hostApp);
    }

    public boolean skipWelcome() {return wwpWelcome.isSkipNextTime();}

}
