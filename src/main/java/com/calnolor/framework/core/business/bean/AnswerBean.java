/*
 * Reply model for one page of answers. obj, and the answers list inside it, stay null when the
 * reply does not contain them.
 */
package com.calnolor.framework.core.business.bean;

import java.util.List;

/**
 * Reply to /portal/answer/list; obj.answers is one page of answers.
 */
public class AnswerBean extends BaseBean {

    private ObjBean obj;

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    public static class ObjBean {

        private List<AnswerList> answers;

        public List<AnswerList> getAnswers() {
            return answers;
        }

        public void setAnswers(List<AnswerList> answers) {
            this.answers = answers;
        }
    }
}
