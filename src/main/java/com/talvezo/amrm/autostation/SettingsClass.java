/*
 * Process-wide singleton bean holding an in-memory developer-mode flag that starts false and
 * changes only through its setter.
 */
package com.talvezo.amrm.autostation;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class SettingsClass {
	private boolean DEVELOPER_MODE = false;
	
	
	public void setDEVELOPER_MODE(boolean dEVELOPER_MODE) {
		DEVELOPER_MODE = dEVELOPER_MODE;
	}


	public boolean isDEVELOPER_MODE() {
		return (DEVELOPER_MODE);
	}
	
}
