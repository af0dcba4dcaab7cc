/*
 * Java agent that rewrites classes under the target package as they load, so that runtime work can
 * be counted. Test classes are only recompiled. Every other class has its inner-class constructors
 * made public, and gets counter increments before array creations, node creations, creations of
 * itself or an enclosing class, and every bytecode instruction. The counters live in helper
 * classes that the rewritten code calls by name.
 */
import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.List;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.Modifier;
import javassist.NotFoundException;
import javassist.bytecode.BadBytecode;
import javassist.bytecode.Bytecode;
import javassist.bytecode.ClassFile;
import javassist.bytecode.CodeIterator;
import javassist.bytecode.MethodInfo;
import javassist.expr.ExprEditor;
import javassist.expr.NewArray;
import javassist.expr.NewExpr;

/**
 * A class that implements a ClassFileTransformer to instrument
 * classes dynamically at runtime
 */
public class DataStructureTransformer implements ClassFileTransformer {

    /**
     * Slash-separated because the JVM passes class names to transform in internal form, such as
     * "a/b/C".
     */
    private static final String PACKAGE_NAME = "edu/caltech/cs2/datastructures";

    /**
     * Registers the transformer when the JVM is started with -javaagent
     */
    public static void premain(String args, Instrumentation inst) {
        // Each class loaded after this call passes through transform.
        inst.addTransformer(new DataStructureTransformer());
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer) {
        // don't instrument anything but your data structures
        if (!className.startsWith(PACKAGE_NAME)) {
            // Returning null leaves the class bytes as loaded.
            return null;
        }

        try {
            ClassPool pool = ClassPool.getDefault();
            pool.importPackage(PACKAGE_NAME);
            // The class is read through the default pool by its dotted name, not parsed from
            // classfileBuffer.
            CtClass cc = pool.get(className.replace("/", "."));

            // don't instrument tests, and treat them like they are regular classes
            if (!className.contains("Test")) {
                // rewrite inner class constructors so they can all be accessed from outside class
                for (CtClass inner : cc.getDeclaredClasses()) {
                    // Making non-public constructors of nested classes public lets code outside
                    // the enclosing class instantiate them.
                    for (CtConstructor ctor : inner.getDeclaredConstructors()) {
                        int mod = ctor.getModifiers();
                        if (!Modifier.isPublic(mod)) {
                            ctor.setModifiers(Modifier.setPublic(mod));
                        }
                    }
                }

                cc.instrument(
                        new ExprEditor() {

                            // Only the three listed component types increment
                            // NewObjectArray.NUM_CALLS; the array itself is still built by
                            // $proceed, so behavior is unchanged apart from the counter.
                            public void edit(NewArray na) throws CannotCompileException {
                                try {
                                    // only deal with Object arrays, IDictionary arrays, and PQElement arrays
                                    if (na.getComponentType().getName().equals("java.lang.Object")
                                            || na.getComponentType().getName().equals("edu.caltech.cs2.interfaces.IDictionary")
                                            || na.getComponentType().getName().equals("edu.caltech.cs2.interfaces.IPriorityQueue$PQElement"))
                                        na.replace("{ edu.caltech.cs2.helpers.NewObjectArray.NUM_CALLS++; $_ = $proceed($$); }");
                                } catch (NotFoundException e) {
                                    // A missing component type skips counting for that array and
                                    // continues with the rest.
                                    e.printStackTrace();
                                }
                            }


                            public void edit(NewExpr e) throws CannotCompileException {
                                String incCalls = "";
                                if (e.getClassName().contains("Node") && e.getClassName().contains("$")) {
                                    System.out.println(e.getClassName());
                                    // For example,
                                    // "edu.caltech.cs2.datastructures.LinkedDeque$Node" becomes
                                    // "LinkedDeque", which selects the LinkedDeque_NUM_CALLS
                                    // field. Top-level names, with no '$', are not counted.
                                    String nodeClassName = e.getClassName().substring(e.getClassName().lastIndexOf(".") + 1);
                                    nodeClassName = nodeClassName.substring(0, nodeClassName.indexOf("$"));
                                    incCalls += "edu.caltech.cs2.helpers.NewNode." + nodeClassName + "_NUM_CALLS++;";
                                }
                                // This counts creation of the class being transformed, or of any
                                // class enclosing it. For example, while transforming "X$Node",
                                // "new X()" matches because "X$Node" starts with "X$".
                                if (e.getClassName().equals(className.replace("/", ".")) || className.replace("/", ".").startsWith(e.getClassName() + "$")) {
                                    incCalls += "edu.caltech.cs2.helpers.NewMe.NUM_CALLS++;";
                                }
                                // check if instantiating me/inner node class
                                e.replace("{ " + incCalls + " $_ = $proceed($$); }");
                            }
                        }
                );
                // Expression edits are done, so the instruction scan below also covers the counter
                // code just added.
                ClassFile cfile = cc.getClassFile();

                List<MethodInfo> methods = cfile.getMethods();

                // insert bytecode to increment the runtime counter before each instruction
                for (MethodInfo methodInfo : methods) {
                    // abstract and native methods have no code to count
                    if (methodInfo.getCodeAttribute() == null) {
                        // Without a code attribute there is nothing to iterate, and iterator()
                        // would have no target.
                        continue;
                    }
                    CodeIterator it = methodInfo.getCodeAttribute().iterator();
                    // In constructors, this keeps inserted calls from running ahead of the super()
                    // or this() call, which the verifier requires to come first.
                    it.skipConstructor();
                    while (it.hasNext()) {
                        int index = it.next();
                        // A fresh Bytecode on the class's own constant pool adds the
                        // RuntimeCounter.inc method reference to that pool.
                        Bytecode b = new Bytecode(cfile.getConstPool());
                        b.addInvokestatic("edu.caltech.cs2.helpers.RuntimeCounter", "inc", "()V");
                        // Inserting before the instruction at index means inc runs once each time
                        // that original instruction executes.
                        it.insert(index, b.toCodeAttribute().getCode());
                    }
                }
            }

            byte[] byteCode = cc.toBytecode();
            // Detaching drops the edited CtClass from the pool, so a later get reads the class
            // again rather than reusing this frozen copy.
            cc.detach();
            return byteCode;
        } catch (CannotCompileException | IOException | NotFoundException | BadBytecode e) {
            e.printStackTrace();
        }
        // Reached only after a caught failure, so the load fails instead of returning partly
        // edited bytes.
        throw new RuntimeException("blahhh");
    }
}
