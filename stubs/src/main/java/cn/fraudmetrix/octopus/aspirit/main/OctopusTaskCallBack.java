// Stand-in for the Octopus data-collection SDK's OctopusTaskCallBack (cn.fraudmetrix.octopus.aspirit),
// which no registry serves here. code 0 with a task key is a result; any other code is none.
package cn.fraudmetrix.octopus.aspirit.main;

public interface OctopusTaskCallBack {
    void onCallBack(int code, String taskKey);
}
