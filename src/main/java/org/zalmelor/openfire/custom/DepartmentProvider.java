/*
 * Supplies department, person and company data, mostly as maps from keys to display strings, for
 * the directory reply CustomIQHandler builds.
 */
package org.zalmelor.openfire.custom;

import java.util.Map;

public interface DepartmentProvider {

    /**
     * 获取该公司主部门信息
     */
     Map<String,String> getDepartmets();

    /**
     * 获取下级部门
     */
    Map<String,String> getParentList(String key);

   boolean isLeaf(String key);

   Map<String,String> getPresons(String departmentId);

   String getCompany(String userName);

   Map<String,String> getPresonsByCompany();
}
