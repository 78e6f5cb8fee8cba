package dradanix;

public class ANaction {
    private int id = -1;
    private String name = null;
    private String value = null;
    
    public ANaction(int id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
    
    public int id() {
        return id;
    }
    
    public String name() {
        return name;
    }
    
    public String value() {
        return value;
    }
    
    /**
     * este "*" en el nombre significa, que este Action
     * debe enviar un argumento (value) especial
     * @return true, si este action enviar un valor especial
     */
    public boolean hasValueInNameSpec() {
        // Any "*" anywhere in the name marks a wildcard action. The name must not be null, because
        // this call would throw.
        return name.lastIndexOf(
            "*") > -1;
    }
    
    /**
     * Gives the form name[id]=value, for example "delete*[3]=17".
     */
    public String toString() {
        return name + "[" + id + "]=" + value;
    }
}
