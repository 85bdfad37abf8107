/*
 * Ids of the work entries; a module grid item maps to at most one of them.
 */
package com.quadalix.cn.main;

public enum WorkId {
	Work_Task, Work_Job, Work_Report, Work_Notice, Work_Apply, Work_Rule, Work_Location, Work_Knowledge,
	Work_Star, Work_Sign_Manager
}
