package com.welvelio.cpucool.activity;
// LOCAL SHIM (issue 10 brings the real one) - never commit
public class CpuCoolActivity extends android.app.Activity {}
