/*
 * Android service that carries out AccessMgr XML requests. onStartCommand stores the request XML
 * and session key and binds to the Mx framework, while onBind hands out the framework request
 * binder. handleRequest binds the app lockout and privileged command services and waits for both.
 * It then checks that the request is an AccessMgr characteristic, applies the parameters with
 * OPERATIONMODE last, runs the queries, writes their answers into the document and unbinds before
 * each return. The service connections and the binder share state with this class through its
 * package-visible fields.
 */
package com.zalvidor.emdk.mxframework.accessmngr;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.multiuser.IMultiUserManager;
import com.zalvidor.emdk.mxframework.IMxFramework;
import com.zalvidor.emdk.mxframework.MxFrameworkStub;
import com.zalvidor.emdk.profile.ParmCipher;
import com.zalvidor.emdk.profile.XmlDocument;
import com.zalvidor.emdk.proxyframework.IAppLockoutService;
import com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner;

import java.util.Calendar;

public class MxAccessMngrCSPService extends Service {
	
	/**
	 * Holds the request XML from the latest start command.
	 */
	String requestXml = null;

	/**
	 * Static, so the key from the most recent onStartCommand is seen by every instance.
	 */
	static String signingKey; 

	IMxFramework frameworkService;
	
	ServiceConnection frameworkConnection = new FrameworkConnection(this); // Connection to the Mx framework service

	IAppLockoutService appLockoutService;
	
	/**
	 * Static, so a runner connected by one instance is shared by all of them.
	 */
	static IPrivilegedCommandRunner privilegedRunner;
	
	ServiceConnection appLockoutConnection = new AppLockoutConnection(this); // Connection to the app lockout service

	private IMultiUserManager multiUserManager;
		
	private AccessMgrParameterHandler requestHandler;
	
	private final MxFrameworkStub binder = new FrameworkRequestHandler(this);
	
	/**
	 * Gates all debug logging in this class.
	 */
	public static Boolean DEBUG = false;
	
	private ServiceConnection commandRunnerConnection = new PrivilegedRunnerConnection(this);
	

					
	/**
	 * A missing version is accepted; otherwise the version is compared as a float, e.g. "4.2" and
	 * "4.3" pass and "4.5" fails, and text that is not a number makes Float.valueOf throw
	 * NumberFormatException.
	 */
	final boolean isVersionSupported(String xml)
	    {
	        String version = ParmCipher.getVersion(new XmlDocument(xml), "AccessMgr");
	        boolean flag;
	        if(version == null)
	        {
	            flag = true;
	        } else
	        
	        if(Float.valueOf(version).floatValue() > Float.valueOf("4.3").floatValue())
	        {
	            flag = false;
	        } else
	        {
	            flag = true;
	        }
	        return flag;
	    }

	public boolean waitForServices()
	{
	    boolean flag = false;
	    
	    // MILLISECOND is only the 0-999 millisecond field of the current second, not an elapsed
	    // time; it is used only in the log line.
	    int currTime = Calendar.getInstance().get(Calendar.MILLISECOND);
	    if(DEBUG) Log.d("MxAccessMngrCSPService", "current time in milis before wait" + currTime);
	    // poll every 30 ms, at most 100 times, until both services are connected
	    int tries = 0;
		while((appLockoutService == null || privilegedRunner == null) && tries < 100)
		{	    
			try{
				Thread.sleep(30);
				tries++;
			} catch(InterruptedException e)
			{
				
			}
		}
	    // Returns true only when both services are connected; handleRequest ignores this and
	    // checks the fields again itself.
	    if(appLockoutService != null && privilegedRunner != null)
		{
	    	flag = true;
		 }
	    return flag;
	}
	
	final String handleRequest(String xml) {
		String response = xml;
	        	        
	        // Binds are asynchronous, so waitForServices polls until both service fields are set
	        // or the roughly 3 second limit passes.
	        bindRequiredServices();
			
			waitForServices();
			
			String ids[] = new String[1];
			String errors[] = new String[1];
			String errorMessage[] = new String[1];
						
			XmlDocument xmldocument = new XmlDocument(xml);
			
	        String types[] = ParmCipher.getChildNames(xmldocument);
	        
	        // Only the first child characteristic's type is checked.
	        if(!types[0].equalsIgnoreCase("AccessMgr"))
	        	{
	        		ids[0] = "Reason";
	        		errors[0] = "Not Found";
	        		errorMessage[0] = "Characteristic Types is not AccessMgr";
	                XmlDocument xmldocument2 = ParmCipher.createElement(null, "AccessMgr", "Query Error", ids, errors, errorMessage);
	                response = xmldocument2.toXml(false);
	    		} else {
	        if(DEBUG) Log.d("MxAccessMngrCSPService", "Type is "+ types[0]);
	        
	        	if (appLockoutService == null || privilegedRunner == null)
	        	{
	        		ids[0] = "Reason";
	        		errors[0] = "Not Bind";
	        		errorMessage[0] = "not bind with Mx service";
					XmlDocument xmldocument2 = ParmCipher.createElement(null, "AccessMgr", "Binding Error", ids, errors, errorMessage);
					response = xmldocument2.toXml(false);
				} 
	        	else 
	        	{
	        		try {
						// This service's own package is added to the COMMON group before any
						// parameter runs; a RemoteException here is ignored.
						appLockoutService.addApplicationToGroup("COMMON", getApplicationContext().getPackageName());
					} catch (RemoteException e) {
					}
	        		requestHandler = new AccessMgrParameterHandler(this,appLockoutService,multiUserManager,privilegedRunner);
			        String params[] = ParmCipher.getParmNames(xmldocument, "AccessMgr");
			        // all parameters except OPERATIONMODE are handled first
			        for (int i=0; i<params.length; i++) 
			        	{
			        		if(DEBUG) Log.d("MxAccessMngrCSPService", "param Type is "+ params[i]);
			        		// OPERATIONMODE entries keep RESULT_DEFAULT in this pass, so neither
			        		// branch below runs for them.
			        		int status = AccessMgrParameterHandler.RESULT_DEFAULT;
                        
                        	try {
                                if (!params[i].trim().equalsIgnoreCase("OPERATIONMODE")) {
                                        status = requestHandler.checkParamValue(params[i].trim(), 
                                                ParmCipher.getElementValue(xmldocument, "AccessMgr", params[i]).trim(),
                                                xmldocument);
                                }
                                
                                // RESULT_CONTINUE makes the handler's result both the new response
                                // and the new document, so later parameters and the queries read
                                // the updated XML. RESULT_STOP unbinds and returns that result at
                                // once.
                                if (AccessMgrParameterHandler.RESULT_CONTINUE == status)
                                {
                                        response = requestHandler.getErrorCode();
                                        xmldocument = new XmlDocument(response);
                                }
                                else if (AccessMgrParameterHandler.RESULT_STOP == status)
                                {
                                        response = requestHandler.getErrorCode();
                                        unbindRequiredServices();
                                        return(response);
                                }
                        	} catch (Exception e) {
                        		// An exception from one parameter is logged and that parameter is
                        		// skipped; the loop goes on with the next one.
                        		if(DEBUG) Log.d("MxAccessMngrCSPService", "param Type Exception "+ e.getMessage());
                        		e.printStackTrace();
                        	}
                        }
                        
                        // If OPERATIONMODE appears more than once, each occurrence runs in
                        // document order.
                        for(int j=0; j < params.length; ++j)
			        	{
							int status = AccessMgrParameterHandler.RESULT_DEFAULT;
							try {
								if (params[j].trim().equalsIgnoreCase("OPERATIONMODE")) 
									{
											status = requestHandler.checkParamValue(params[j].trim(), 
				                                                   ParmCipher.getElementValue(xmldocument, "AccessMgr", params[j]).trim(),
				                                                   xmldocument);
	                                        if (AccessMgrParameterHandler.RESULT_CONTINUE == status)
                                        	{
                                                response = requestHandler.getErrorCode();
                        	                     xmldocument = new XmlDocument(response);
                                        	}
                                        	else if (AccessMgrParameterHandler.RESULT_STOP == status)
                                        	{
                                                response = requestHandler.getErrorCode();
                                                unbindRequiredServices();
                                                return response;
                                        	}
                        		}
                        	} catch (Exception e) {
                        		if(DEBUG) Log.d("MxAccessMngrCSPService", "param Type Exception "+ e.getMessage());
                        		e.printStackTrace();
                        	}
                    }    
			        
			        String queries[] = ParmCipher.getQueryNames(xmldocument, "AccessMgr"); // query elements to be processed
			        String returns[] = null;
			        
			        if(DEBUG) Log.d("MxAccessMngrCSPService", "param Query length"+ queries.length);
				        
			        if(queries.length > 0)	
			        {
			        	// returns stays null when there are no queries, which skips the value
			        	// replacement below and leaves response as it was.
			        	returns = new String[queries.length];
			        }
				        
			        int j = 0;
			        if(queries != null)
			            while(j < queries.length) 
			            {
			            	int status = AccessMgrParameterHandler.RESULT_DEFAULT;
			            	if(DEBUG) Log.d("MxAccessMngrCSPService", "param Query is "+ queries[j]);
			        
			            	try 
				            {
	                            // status was just set to RESULT_DEFAULT, so this branch is always
	                            // taken.
	                            if (status == AccessMgrParameterHandler.RESULT_DEFAULT)
	                            {
	                                    status = requestHandler.checkParam(queries[j].trim(), xmldocument);
	                                    if(AccessMgrParameterHandler.RESULT_STOP == status)
	                                    {
	                                		String result = requestHandler.getErrorCode();
	                                        unbindRequiredServices();
	                                        return(result);
	                                    } else {
	                                    	returns[j] = requestHandler.getErrorCode();
	                                    }
	                            }
				            } catch (Exception e) {
				            	// A query that throws is logged and leaves its returns slot null.
				            	if(DEBUG) Log.d("MxAccessMngrCSPService", "param query Exception "+ e.getMessage());
				            }
				        
				            j++;
		            	}
				            
				            
				            if(returns != null && returns.length > 0)
			            	{
			            		// Each query's answer is written back into the document, and this
			            		// replaces the response built so far.
			            		response = ParmCipher.replaceValues(xmldocument, queries, returns);
			            	}
				    
				    
			        		            
	        	}
			}
		   
		   unbindRequiredServices();
		   return response;
	    }

	  final boolean isCallerAuthorized()
	    {
	        // Compares the package name of the binder caller's uid with a fixed name, ignoring
	        // case; getNameForUid gives null for a uid with no package, which throws
	        // NullPointerException here.
	        return getPackageManager().getNameForUid(Binder.getCallingUid())
	                .equalsIgnoreCase("com.zalvidor.emdk.mxframework");
	    }
	
	
	    /**
	     * The result is true only if both bindService calls return true; a SecurityException skips
	     * any remaining bind and leaves the flag as it stood. handleRequest does not use the
	     * result.
	     */
	    private boolean bindRequiredServices() {
	    	
	    	boolean flag = false;
	                try {
	                	flag = bindService(explicitIntent(IAppLockoutService.class.getName()),
	                		 appLockoutConnection, BIND_AUTO_CREATE);
	                	
	                	flag &= bindService(explicitIntent(IPrivilegedCommandRunner.class.getName()),
	                			 commandRunnerConnection, BIND_AUTO_CREATE);
	
	                } catch (SecurityException e) {
	                	e.printStackTrace();
					} 
	
	        return flag;
	}
	
	    // the service named by action, resolved to its component so that the Intent is explicit
	    Intent explicitIntent(String action) {
	        Intent intent = new Intent(action);
	        // If no service resolves, the Intent is returned with the action only.
	        ResolveInfo info = getPackageManager().resolveService(intent, 0);
	        if (info != null)
	            intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
	        return intent;
	    }

	    private void unbindRequiredServices()
	    {    	
	        if(appLockoutService != null)
	        	unbindService(appLockoutConnection);
	        if(privilegedRunner != null)
	        	unbindService(commandRunnerConnection);
	    }
	
	
	    
	    @Override
	    public IBinder onBind(Intent intent)
	    {
		if(DEBUG) Log.i("MxAccessMngrCSPService", "bind service method called .....");
	        // Every bind receives the same binder instance.
	        return binder;
	    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // The multi-user manager is looked up as a system service by its interface name;
        // getSystemService gives null for an unknown name, and the value is passed as is to each
        // request handler.
        multiUserManager = (IMultiUserManager) getSystemService(IMultiUserManager.class.getName());
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	if(DEBUG)
            Log.d("MxAccessMngrCSPService", (new StringBuilder())
                .append("onStartCommand: flags=").append(flags).append(" startId=").append(startId)
                .append(" intent=").append(intent).toString());
        // The request XML and session key come from the starting Intent's extras; the bind below
        // continues the work in frameworkConnection's callback.
        requestXml = intent.getStringExtra("requestXml");
        signingKey = intent.getStringExtra("sessionId");
        bindService(explicitIntent(IMxFramework.class.getName()), frameworkConnection, BIND_AUTO_CREATE);
        // With START_NOT_STICKY the system does not recreate the service after it is killed unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

}
