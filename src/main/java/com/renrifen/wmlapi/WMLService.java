/*
 * Binds to a service in another package, forwards command calls to it and fans its Wi-Fi and
 * hotspot callbacks out to registered WMLListener objects. init starts an asynchronous bind. Once
 * onServiceConnected runs, a single remote listener is registered and commands go through. Until
 * then, each command method calls init instead and drops the request. unInit removes the remote
 * listener and unbinds, after which init can bind again.
 */
package com.renrifen.wmlapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.drabenix.wearminilauncher.IAPIService;
import com.drabenix.wearminilauncher.IAPIServiceListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WMLService
{
	private static final String PACKAGE = "com.drabenix.wearminilauncher";

	private static final String API_SERVICE = "com.drabenix.wearminilauncher.service.APIService";

	/**
	 * Copy-on-write, so callbacks arriving on binder threads can iterate while addListener or
	 * removeListener change the list.
	 */
	private List<WMLListener> _listeners;

	private Context _context;
	private ServiceConnection _serviceConnection;
	private IAPIService _service;

	/**
	 * Remote callback object registered with the service; it relays each state change to every
	 * entry of _listeners.
	 */
	private IAPIServiceListener.Stub _listener;

	/**
	 * True only from a connection with a non-null binder until disconnection or unInit; command
	 * methods check it together with _service.
	 */
	private boolean _init;

	public WMLService(Context context)
	{
		_context = context;

		_listeners = new CopyOnWriteArrayList<>();
	}

	/**
	 * True only when the package is installed with versionCode 40200 or higher; a missing package
	 * is logged and reported as false.
	 */
	public boolean serviceInstalled()
	{
		PackageManager packageManager = _context.getPackageManager();
		PackageInfo packageInfo;
		try
		{
			packageInfo = packageManager.getPackageInfo(PACKAGE, 0);
			if (packageInfo.versionCode >= 40200)
				return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Binding starts only when no connection object exists, so calls while a bind is pending add
	 * nothing. Because binding is asynchronous, the first call returns false, and later calls
	 * return true once onServiceConnected has run.
	 */
	public boolean init()
	{
		if (_serviceConnection == null)
		{
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(PACKAGE, API_SERVICE));

			_serviceConnection = new ServiceConnection()
			{
				@Override
				public void onServiceConnected(ComponentName componentName, IBinder iBinder)
				{
					Log.d("WMLService", "onServiceConnected");

					// A null binder leaves _init false; the binding stays until unInit().
					if (iBinder != null)
					{
						_init = true;

						_service = IAPIService.Stub.asInterface(iBinder);
						// A new stub is made on each connection and replaces the previous one in
						// the field.
						_listener = new IAPIServiceListener.Stub()
						{
							@Override
							public void onWifiStateChanged(int state) throws RemoteException
							{
								for (WMLListener listener : _listeners)
								{
									listener.onWifiStateChanged(state);
								}
							}

							@Override
							public void onHotspotStateChanged(int state) throws RemoteException
							{
								for (WMLListener listener : _listeners)
								{
									listener.onHotspotStateChanged(state);
								}
							}
						};

						try
						{
							// A failed registration is only logged: _init stays true, so commands
							// still work but no state callbacks arrive.
							_service.addListener(_listener);
						}
						catch (RemoteException e)
						{
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName componentName)
				{
					Log.d("WMLService", "onServiceDisconnected");
					// The binding stays: the system connects it again when the service restarts.
					_init = false;
					_service = null;
				}
			};

			if (_serviceConnection != null)
			{
				// A refused bind (no launcher yet) leaves nothing pending, so the next call tries again.
				if (!_context.bindService(intent, _serviceConnection, Context.BIND_AUTO_CREATE))
					_serviceConnection = null;
			}
		}

		return _init;
	}

	public void unInit()
	{
		// Nothing to undo if init never bound or its bind was refused.
		if (_serviceConnection != null)
		{
			// The remote listener is removed only while connected; after a disconnection this step
			// is skipped.
			if (_service != null)
			{
				if (_listener != null)
				{
					try
					{
						_service.removeListener(_listener);
					}
					catch (RemoteException e)
					{
						e.printStackTrace();
					}
				}
			}

			_context.unbindService(_serviceConnection);
			_serviceConnection = null;

			// onServiceDisconnected is not called on an explicit unbind
			_init = false;
			_service = null;
		}
	}

	/**
	 * While not connected, the request is dropped and only a bind is started if none is pending;
	 * callers must retry later.
	 */
	public void showLauncher()
	{
		if (_init && _service != null)
		{
			try
			{
				// A RemoteException is logged and the request is lost; no rebind is attempted
				// here.
				_service.show();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			init();
		}
	}

	/**
	 * Same pattern as showLauncher: act when connected, otherwise only start binding.
	 */
	public void changeWifiState()
	{
		if (_init && _service != null)
		{
			try
			{
				_service.changeWifiState();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			init();
		}
	}

	public void changeHotspotState()
	{
		if (_init && _service != null)
		{
			try
			{
				_service.changeHotspotState();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			init();
		}
	}

	public void showAppList()
	{
		if (_init && _service != null)
		{
			try
			{
				_service.showAppList();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			init();
		}
	}

	public void showQuickSettings()
	{
		if (_init && _service != null)
		{
			try
			{
				_service.showQuickSettings();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			init();
		}
	}

	/**
	 * Returns nothing to the caller; Wi-Fi state reaches this class only through
	 * onWifiStateChanged on the remote listener.
	 */
	public void getWifiState()
	{
		if (_init && _service != null)
		{
			try
			{
				_service.getWifiState();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			init();
		}
	}

	public void findMyPhone()
	{
		if (_init && _service != null)
		{
			try
			{
				_service.findMyPhone();
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			init();
		}
	}

	/**
	 * Can be called before init; events arrive only after the remote listener is registered.
	 * Adding the same listener twice makes it receive every event twice.
	 */
	public void addListener(WMLListener listener)
	{
		_listeners.add(listener);
	}

	public void removeListener(WMLListener listener)
	{
		// Removes only the first matching occurrence.
		_listeners.remove(listener);
	}
}
