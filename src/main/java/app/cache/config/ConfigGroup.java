/*
 * Bundles four ModuleConfig slots, which are set and read one by one or looked up by name through
 * getByName; ConfigRegistry stores these groups under string keys.
 */
package app.cache.config;

public class ConfigGroup {

    private ModuleConfig maint;
    private ModuleConfig oper;
    private ModuleConfig diffPrivacy;
    private ModuleConfig preins;

    public ConfigGroup(String what) {

    }

    /**
     * Matching is exact and case-sensitive, so "diffprivacy" finds the diffPrivacy slot but
     * "diffPrivacy" returns null, as does any unknown name or an unset slot; a null name throws
     * NullPointerException from equals.
     */
    public ModuleConfig getByName(String name){
        if(name.equals("oper")){
            return oper;
        } else if(name.equals("maint")){
            return maint;
        } else if(name.equals("diffprivacy")){
            return diffPrivacy;
        } else if(name.equals("preins")){
            return preins;
        }
        return null;
    }

    public ModuleConfig getMaint() {
        return maint;
    }

    public void setMaint(ModuleConfig maint) {
        this.maint = maint;
    }

    public ModuleConfig getOper() {
        return oper;
    }

    public void setOper(ModuleConfig oper) {
        this.oper = oper;
    }

    public ModuleConfig getPreins() {
        return preins;
    }

    public void setPreins(ModuleConfig preins) {
        this.preins = preins;
    }

    public ModuleConfig getDiffPrivacy() {
        return diffPrivacy;
    }

    public void setDiffPrivacy(ModuleConfig diffPrivacy) {
        this.diffPrivacy = diffPrivacy;
    }
}
