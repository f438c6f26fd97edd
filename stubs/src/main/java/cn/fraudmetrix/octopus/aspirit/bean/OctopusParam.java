// Stand-in for the Octopus data-collection SDK's OctopusParam (cn.fraudmetrix.octopus.aspirit),
// which no registry serves here.
package cn.fraudmetrix.octopus.aspirit.bean;

public class OctopusParam {
    public String identityCode;
    public String mobile;
    public String realName;
}
