/*
 * Reads the department tree and its people from two tables through DbRows.query, turning each row
 * list into an insertion-ordered map keyed by the first column. Departments form a tree through
 * parentid: a null parentid marks the top level, and a department's id selects both its children
 * and its people. People with no department are read separately into flat keys. A failed query
 * yields no rows, so the methods then answer an empty map, false or an empty string.
 */
package org.zalmelor.openfire.custom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.zalmelor.openfire.util.DbRows.query;

/**
 * 部门数据的默认实现:部门表 ofdepartment,人员表 ofdepartmentperson
 */
public class Department implements DepartmentProvider {
    private static final String LOAD_TOP_DEPARTMENTS = "select departmentid,departmentname from ofdepartment where parentid is null order by departmentid";
    private static final String LOAD_SUB_DEPARTMENTS = "select departmentid,departmentname from ofdepartment where parentid=? order by departmentid";
    private static final String LOAD_PERSONS = "select username,name,email,phone from ofdepartmentperson where departmentid=? order by username";
    private static final String LOAD_COMPANY_PERSONS = "select username,name,email,phone from ofdepartmentperson where departmentid is null order by username";
    private static final String LOAD_COMPANY = "select companyname from ofdepartmentperson where username=?";

    @Override
    public Map<String, String> getDepartmets() {
        return toMap(query(LOAD_TOP_DEPARTMENTS));
    }

    @Override
    public Map<String, String> getParentList(String key) {
        // Returns the direct sub-departments of key, id -> name, in id order.
        return toMap(query(LOAD_SUB_DEPARTMENTS, key));
    }

    /**
     * 是否有下级部门
     */
    @Override
    public boolean isLeaf(String key) {
        // True when key has at least one sub-department; a failed query counts as none and gives
        // false.
        return !query(LOAD_SUB_DEPARTMENTS, key).isEmpty();
    }

    /**
     * 部门里的人员:用户名 -> "姓名,email,手机号",没有的值写作 null
     */
    @Override
    public Map<String, String> getPresons(String departmentId) {
        Map<String, String> persons = new LinkedHashMap<String, String>();
        for (String[] row : query(LOAD_PERSONS, departmentId)) {
            persons.put(row[0], row[1] + "," + row[2] + "," + row[3]);
        }
        return persons;
    }

    @Override
    public String getCompany(String userName) {
        List<String[]> rows = query(LOAD_COMPANY, userName);
        // Empty string when the user has no row; otherwise the first row's company, which is null
        // when that column is.
        return rows.isEmpty() ? "" : rows.get(0)[0];
    }

    /**
     * 不在任何部门的人员:用户名 -> 姓名,用户名.email -> email,用户名.phone -> 手机号
     */
    @Override
    public Map<String, String> getPresonsByCompany() {
        Map<String, String> persons = new LinkedHashMap<String, String>();
        for (String[] row : query(LOAD_COMPANY_PERSONS)) {
            persons.put(row[0], row[1]);
            if (row[2] != null) {
                persons.put(row[0] + ".email", row[2]);
            }
            if (row[3] != null) {
                persons.put(row[0] + ".phone", row[3]);
            }
        }
        return persons;
    }

    private Map<String, String> toMap(List<String[]> rows) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String[] row : rows) {
            map.put(row[0], row[1]);
        }
        return map;
    }
}
