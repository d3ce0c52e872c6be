/*
 * Static entry points that forward every call to a single n_2 factory, picked once when the class
 * loads. The loader tries the full reflection implementation by name and falls back to a plain
 * n_2.
 */
package kotlin.jvm.internal;

public abstract class m_2 {
    private static final n_2 a;
    private static final x4.c[] b;

    public static String i(Lambda lambda){
        return a.h(lambda);
    }

    public static String h(FunctionBase lambda){
        return a.g(lambda);
    }

    public static x4.e_2 a(FunctionReference reference){
        return a.a(reference);
    }

    public static x4.c b(Class jClass){
        return a.b(jClass);
    }

    public static x4.d c(Class jClass){
        // Same as d but with an empty module name.
        return a.c(jClass,"");
    }

    public static x4.d d(Class jClass,String moduleName){
        return a.c(jClass,moduleName);
    }

    public static x4.g_2 e(PropertyReference0 reference){
        return a.d(reference);
    }

    public static x4.h_2 f(PropertyReference1 reference){
        return a.e(reference);
    }

    public static x4.i_2 g(PropertyReference2 reference){
        return a.f(reference);
    }

    static {
        // use the full reflection factory when it is on the classpath, else the basic one
        n_2 factoryImpl;
        try{
            Class implClass = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl");

            //exception may be thrown
            factoryImpl = (n_2)implClass.newInstance();
        }catch (ClassCastException|ClassNotFoundException|InstantiationException|IllegalAccessException e){
            // A missing class, a failed instantiation or an object that is not an n_2 all lead to
            // the fallback; an exception of any other kind from the constructor is not caught and
            // fails class initialization.
            factoryImpl = null;
        }
        a = factoryImpl!=null?factoryImpl:new n_2();

        b = new x4.c[0];
    }
}
