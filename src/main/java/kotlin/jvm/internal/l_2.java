/*
 * Wraps a Java class and a module name; equality, hash code and text all use only the class.
 */
package kotlin.jvm.internal;

public final class l_2 implements c {
    private final String b;
    private final Class a;

    @Override
    public Class a() {
        return a;
    }

    @Override
    public boolean equals(Object object){
        // Two instances with the same class but different module names compare equal.
        return (object instanceof l_2)&&Intrinsics.a(a(),((l_2)object).a());
    }

    @Override
    public int hashCode(){
        return a().hashCode();
    }

    @Override
    public String toString(){
        // The class text followed by a fixed note that Kotlin reflection is not available.
        return a().toString()+" (Kotlin reflection is not available)";
    }

    public l_2(Class jClass,String moduleName){
        Intrinsics.f(jClass,"jClass");
        Intrinsics.f(moduleName,"moduleName");
        this.a = jClass;
        this.b = moduleName;
    }
}
