/*
 * Contract for a lookup returning a string flag about a user's assessments.
 */
package org.zalmelor.openfire.vcard;

public interface IMyVcardProvider {

    /**
     * 判断该用户是否完成测评
     */
    public String hasNoFinishAssessment(String userName);

}
