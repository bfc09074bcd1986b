package com.gsdk.gcloud;

import com.gcore.gcloud.plugin.GCloudAppLifecycle;

import java.util.ArrayList;
import java.util.List;

/** Test observer under the name GCloud registers: records the events forwarded to it. */
public class GCloudAppLifecycleListener implements GCloudAppLifecycle.Observer
{
    public static final List<String> events = new ArrayList<>();

    @Override
    public void onEvent(String event, Object... args)
    {
        events.add(event);
    }
}
