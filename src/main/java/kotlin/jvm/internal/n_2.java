/*
 * Default factory: reference objects are returned as passed, classes are wrapped in ClassReference
 * or l_2, and lambda names come from the first generic interface.
 */
package kotlin.jvm.internal;

public class n_2 {
    public x4.e_2 a(FunctionReference function){
        return function;
    }

    public x4.c b(Class jClass){
        return new ClassReference(jClass);
    }

    public x4.d c(Class jClass, String moduleName){
        return new l_2(jClass,moduleName);
    }

    public x4.g_2 d(PropertyReference0 property0){
        return property0;
    }

    public x4.h_2 e(PropertyReference1 property1){
        return property1;
    }

    public x4.i_2 f(PropertyReference2 property2){
        return property2;
    }

    public String h(Lambda lambda){
        return g(lambda);
    }

    public String g(FunctionBase lambda){
        // Throws if the class implements no interface; with the 21-character prefix removed,
        // "kotlin.jvm.functions.Function1<...>" becomes "Function1<...>".
        String className = lambda.getClass().getGenericInterfaces()[0].toString();
        // strip the "kotlin.jvm.functions." prefix when present
        return className.startsWith("kotlin.jvm.functions.")?className.substring(21):className;
    }
}
