/*
 * Serializable pair of an id and a subject name, with equality and hash both built from those two
 * fields.
 */
package app.model;

import java.io.Serializable;
import java.util.Objects;

public class SubjectInfo implements Serializable{

    private static final long serialVersionUID = -8920459455528687078L;
    private String id;
    private String subjectName;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance never equals a SubjectInfo even when both
        // fields match.
        if (o == null || SubjectInfo.class != o.getClass()) return false;
        SubjectInfo that = (SubjectInfo) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(subjectName, that.subjectName);
    }

    public String getId() {
        return id;
    }

    public String getSubjectName() {
        return subjectName;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; changing either after storing the object in a hash set
        // or map leaves it in the wrong bucket.
        return Objects.hash(id, subjectName);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
