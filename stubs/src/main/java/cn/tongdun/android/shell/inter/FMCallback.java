// Stand-in for Tongdun FMAgent's FMCallback (cn.tongdun.android.shell.inter), which no registry serves here.
package cn.tongdun.android.shell.inter;

public interface FMCallback {
    void onEvent(String blackbox);
}
