package com.zalvidor.emdk.mxframework.accessmngr;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalvidor.emdk.xml.XmlDocument;
import com.zalvidor.emdk.xml.XmlUtils;
import com.zalvidor.emdk.multiuser.IMultiUserManager;
import com.zalvidor.emdk.mxframework.MxFrameworkInterface;
import com.zalvidor.emdk.mxframework.MxFrameworkStub;
import com.zalvidor.emdk.proxyframework.IAppLockoutService;
import com.zalvidor.emdk.proxyframework.IPrivilegedCommandRunner;

import java.util.Calendar;

public class MxAccessMngrCSPService extends Service {
	
	String requestPayload = null;

	static String dsdKey; 

	MxFrameworkInterface frameworkService;
	
	ServiceConnection frameworkConnection = new FrameworkServiceConnection(this); // Connection to the Mx framework service

	IAppLockoutService appLockoutService;
	
	static IPrivilegedCommandRunner commandRunner;
	
	ServiceConnection appLockoutConnection = new AppLockoutServiceConnection(this); // Connection to the app lockout service

	private IMultiUserManager multiUserManager;
		
	private RequestHandler requestHandler;
	
	private final MxFrameworkStub binder = new FrameworkBinder(this);
	
	public static Boolean debugLogging = false;
	
	private ServiceConnection commandRunnerConnection = new CommandRunnerServiceConnection(this);
	

					
	final boolean isVersionSupported(String s)
	    {
	        String s1 = XmlUtils.getVersion(new XmlDocument(s), "AccessMgr");
	        boolean flag;
	        if(s1 == null)
	        {
	            flag = true;
	        } else
	        
	        if(Float.valueOf(s1).floatValue() > Float.valueOf("4.2").floatValue())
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
	    
	    int currTime = (Calendar.getInstance()).get(Calendar.MILLISECOND);
	    if(debugLogging) Log.d("MxAccessMngrCSPService", "current time in milis before wait" + currTime);
	    // poll every 30 ms, at most 100 times, until both services are connected
	    int getTime = 0;
		while((appLockoutService == null || commandRunner == null) && getTime < 100)
		{	    
			try{
				Thread.sleep(30);
				getTime++;
			} catch(InterruptedException e)
			{
				
			}
		}
	    if(appLockoutService != null && commandRunner != null)
		{
	    	flag = true;
		 }
	    return flag;
	}
	
	final String processAccessMgrRequest(String s) {
		String s1 = s;
	        	        
	        bindRequiredServices();
			
			waitForServices();
			
			String ids[] = new String[1];
			String errors[] = new String[1];
			String errorMessage[] = new String[1];
						
			XmlDocument xmldocument = new XmlDocument(s);
			
	        String types[] = XmlUtils.getTypes(xmldocument);
	        
	        if(!types[0].equalsIgnoreCase("AccessMgr"))
	        	{
	        		ids[0] = "Reason";
	        		errors[0] = "Not Found";
	        		errorMessage[0] = "Characteristic Types is not AccessMgr";
	                XmlDocument xmldocument2 = XmlUtils.buildError(null, "AccessMgr", "Query Error", ids, errors, errorMessage);
	                s1 = xmldocument2.toXml(false);
	    		} else {
	        if(debugLogging) Log.d("MxAccessMngrCSPService", "Type is "+ types[0]);
	        
	        	if (appLockoutService == null || commandRunner == null)
	        	{
	        		ids[0] = "Reason";
	        		errors[0] = "Not Bind";
	        		errorMessage[0] = "not bind with Mx service";
					XmlDocument xmldocument2 = XmlUtils.buildError(null, "AccessMgr", "Binding Error", ids, errors, errorMessage);
					s1 = xmldocument2.toXml(false);
				} 
	        	else 
	        	{
	        		try {
						appLockoutService.addApplicationToGroup("COMMON", getApplicationContext().getPackageName());
					} catch (RemoteException e) {
					}
	        		requestHandler = new RequestHandler(this,appLockoutService,multiUserManager,commandRunner);
			        String params[] = XmlUtils.getParams(xmldocument, "AccessMgr");
			        // all parameters except OPERATIONMODE are handled first
			        for (int i=0; i<params.length; i++) 
			        	{
			        		if(debugLogging) Log.d("MxAccessMngrCSPService", "param Type is "+ params[i]);
			        		int status = RequestHandler.STATUS_OK;
                        
                        	try {
                                if (!params[i].trim().equalsIgnoreCase("OPERATIONMODE")) {
                                        status = requestHandler.handleParamValue(params[i].trim(), 
                                                XmlUtils.getParamValue(xmldocument, "AccessMgr", params[i]).trim(),
                                                xmldocument);
                                }
                                
                                if (RequestHandler.STATUS_RETRY == status)
                                {
                                        s1 = requestHandler.getLastError();
                                        xmldocument = new XmlDocument(s1);
                                }
                                else if (RequestHandler.STATUS_ERROR == status)
                                {
                                        s1 = requestHandler.getLastError();
                                        return(s1);
                                }
                        	} catch (Exception e) {
                        		if(debugLogging) Log.d("MxAccessMngrCSPService", "param Type Exception "+ e.getMessage());
                        		e.printStackTrace();
                        	}
                        }
                        
                        for(int j=0; j < params.length; ++j)
			        	{
							int status = RequestHandler.STATUS_OK;
							try {
								if (params[j].trim().equalsIgnoreCase("OPERATIONMODE")) 
									{
											status = requestHandler.handleParamValue(params[j].trim(), 
				                                                   XmlUtils.getParamValue(xmldocument, "AccessMgr", params[j]).trim(),
				                                                   xmldocument);
	                                        if (RequestHandler.STATUS_RETRY == status)
                                        	{
                                                s1 = requestHandler.getLastError();
                        	                     xmldocument = new XmlDocument(s1);
                                        	}
                                        	else if (RequestHandler.STATUS_ERROR == status)
                                        	{
                                                s1 = requestHandler.getLastError();
                                                unbindRequiredServices();
                                                return s1;
                                        	}
                        		}
                        	} catch (Exception e) {
                        		if(debugLogging) Log.d("MxAccessMngrCSPService", "param Type Exception "+ e.getMessage());
                        		e.printStackTrace();
                        	}
                    }    
			        
			        String queries[] = XmlUtils.getQueries(xmldocument, "AccessMgr"); // query elements to be processed
			        String returns[] = null;
			        
			        if(debugLogging) Log.d("MxAccessMngrCSPService", "param Query length"+ queries.length);
				        
			        if(queries.length > 0)	
			        {
			        	returns = new String[queries.length];
			        }
				        
			        int j = 0;
			        if(queries != null)
			            while(j < queries.length) 
			            {
			            	int status = RequestHandler.STATUS_OK;
			            	if(debugLogging) Log.d("MxAccessMngrCSPService", "param Query is "+ queries[j]);
			        
			            	try 
				            {
	                            if (status == RequestHandler.STATUS_OK)
	                            {
	                                    status = requestHandler.handleParam(queries[j].trim(), xmldocument);
	                                    if(RequestHandler.STATUS_ERROR == status)
	                                    {
	                                		String result = requestHandler.getLastError();
	                                        return(result);
	                                    } else {
	                                    	returns[j] = requestHandler.getLastError();
	                                    }
	                            }
				            } catch (Exception e) {
				            	if(debugLogging) Log.d("MxAccessMngrCSPService", "param query Exception "+ e.getMessage());
				            }
				        
				            j++;
		            	}
				            
				            
				            if(returns != null && returns.length > 0)
			            	{
			            		s1 = XmlUtils.setQueryResults(xmldocument, queries, returns);
			            	}
				    
				    
			        unbindRequiredServices();
			        		            
	        	}
			}
		   
		   return s1;
	    }

	  final boolean isCallerAuthorized()
	    {
	        boolean flag;
	        flag = getPackageManager().getNameForUid(Binder.getCallingUid())
	                .equalsIgnoreCase("com.zalvidor.emdk.mxframework");	        
	        
	        return flag;
	    }
	
	
	    private boolean bindRequiredServices() {
	    	
	    	boolean flag = false;
	                try {
	                	flag = bindService(new Intent(IAppLockoutService.class.getName()),
	                		 appLockoutConnection, BIND_AUTO_CREATE);
	                	
	                	flag &= bindService(new Intent(IPrivilegedCommandRunner.class.getName()),
	                			 commandRunnerConnection, BIND_AUTO_CREATE);
	
	                } catch (SecurityException e) {
	                	e.printStackTrace();
					} 
	
	        return flag;
	}
	
	    private void unbindRequiredServices()
	    {    	
	        if(appLockoutService != null)
	        	unbindService(appLockoutConnection);
	        if(commandRunner != null)
	        	unbindService(commandRunnerConnection);
	    }
	
	
	    
	    @Override
	    public IBinder onBind(Intent intent)
	    {
		if(debugLogging) Log.i("MxAccessMngrCSPService", "bind service method called .....");
	        return binder;
	    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	if(debugLogging)
            Log.d("MxAccessMngrCSPService", (new StringBuilder())
                .append("onStartCommand: flags=").append(flags).append(" startId=").append(startId)
                .append(" intent=").append(intent).toString());
        return 2;
    }

}
