package com.welvelio.cleaner.service;
// LOCAL SHIM - never commit
public class LightDetectService extends android.app.Service { public android.os.IBinder onBind(android.content.Intent i){return null;} }
