#!/usr/bin/env python3
"""Android's build steps for the Maven build (run by exec-maven-plugin in generate-sources).

1. Each AAR that Maven copied to target/aar-files is unpacked; the classes of each AAR (target/aars/*/classes.jar, libs/*.jar) go into target/classes,
   so they are on the compile and test class paths.
2. The AARs' res/ are copied to target/aar-res with two rewrites that Debian's aapt v1 needs.
3. One aapt run links the app's res/ with them against framework-res.apk: R for the app's packages
   and each library's package, and the resource .ap_ that Robolectric reads.
4. View binding classes, one per layout, as Android generates them.
5. Robolectric's com/android/tools/test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
TARGET = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(BASE, "target")
AAR_FILES = os.path.join(TARGET, "aar-files")
AARS = os.path.join(TARGET, "aars")
CLASSES = os.path.join(TARGET, "classes")
AAR_RES = os.path.join(TARGET, "aar-res")
GEN = os.path.join(TARGET, "generated-sources", "android")
MAIN = os.path.join(BASE, "src", "main")
MANIFEST = os.path.join(MAIN, "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGES = ["com.ixlero.ownsdk", "com.ixlero.maztonshop"]
BINDING_PACKAGES = ["com.ixlero.minionfy", "com.ixlero.ownsdk"]
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"


def unpack_aars():
    """Unpacks each AAR once; returns the names of the AARs this build uses."""
    names = [name[:-len(".aar")] for name in sorted(os.listdir(AAR_FILES))]
    for name in names:
        out = os.path.join(AARS, name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(os.path.join(AAR_FILES, name + ".aar")) as z:
                z.extractall(out)
    return names


def unpack_classes(aars):
    stamps = os.path.join(TARGET, "aar-stamps")
    os.makedirs(stamps, exist_ok=True)
    for aar in aars:
        jars = [os.path.join(AARS, aar, "classes.jar")] + glob.glob(os.path.join(AARS, aar, "libs", "*.jar"))
        stamp = os.path.join(stamps, aar)
        if os.path.exists(stamp) and os.path.exists(os.path.join(CLASSES, "META-INF")):
            continue
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(CLASSES, [n for n in z.namelist() if n.endswith(".class")])
        open(stamp, "w").close()


def copy_library_res(aars):
    """Returns (res dirs, packages) of the AARs whose res/ holds anything."""
    shutil.rmtree(AAR_RES, ignore_errors=True)
    dirs, packages = [], []
    for aar in aars:
        res = os.path.join(AARS, aar, "res")
        if not os.path.isdir(res) or not any(os.scandir(res)):
            continue
        out = os.path.join(AAR_RES, aar)
        shutil.copytree(res, out)
        for values in glob.glob(os.path.join(out, "values*", "*.xml")):
            with open(values, encoding="utf-8") as f:
                text = f.read()
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
            with open(values, "w", encoding="utf-8") as f:
                f.write(text)
        dirs.append(out)
        package = ET.parse(os.path.join(AARS, aar, "AndroidManifest.xml")).getroot().get("package")
        if package not in packages:
            packages.append(package)
    return dirs, packages


def run_aapt(lib_dirs, lib_packages):
    os.makedirs(GEN, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-S", os.path.join(MAIN, "res")]
    for d in lib_dirs:
        cmd += ["-S", d]
    if os.path.isdir(os.path.join(MAIN, "assets")):
        cmd += ["-A", os.path.join(MAIN, "assets")]
    cmd += ["-I", FRAMEWORK, "-J", GEN, "-F", os.path.join(TARGET, "resources.ap_"),
            "--extra-packages", ":".join(APP_PACKAGES + lib_packages)]
    subprocess.run(cmd, check=True)


def view_class(tag, element):
    if tag == "view":
        tag = element.get("class")
    if "." in tag:
        return tag
    if tag in ("View", "ViewGroup", "ViewStub", "TextureView", "SurfaceView"):
        return "android.view." + tag
    if tag == "WebView":
        return "android.webkit.WebView"
    return "android.widget." + tag


def camel(name, upper):
    parts = [p for p in re.split(r"[_\W]+", name) if p]
    text = parts[0] + "".join(p[:1].upper() + p[1:] for p in parts[1:])
    return text[:1].upper() + text[1:] if upper else text


def id_of(element):
    value = element.get(ANDROID_NS + "id")
    if value and value.startswith("@+id/") or value and value.startswith("@id/"):
        return value.split("/", 1)[1]
    return None


def write_binding(package, layout, root):
    name = camel(layout, True) + "Binding"
    fields = []  # (type, field, id, include binding)

    def walk(element, is_root):
        tag = element.tag
        view_id = id_of(element)
        if tag == "include":
            if view_id:
                included = element.get("layout").split("/", 1)[1]
                fields.append((camel(included, True) + "Binding", camel(view_id, False), view_id, True))
            return
        if view_id and tag not in ("fragment", "requestFocus", "tag") and not is_root:
            fields.append((view_class(tag, element), camel(view_id, False), view_id, False))
        for child in element:
            walk(child, False)

    walk(root, True)
    root_type = view_class(root.tag, root)
    root_id = id_of(root)
    if root_id:
        fields.insert(0, (root_type, camel(root_id, False), root_id, False))
    lines = [
        "// Generated by build/android.py from res/layout/%s.xml, as Android's view binding does." % layout,
        "package %s.databinding;" % package,
        "",
        "import android.view.LayoutInflater;",
        "import android.view.View;",
        "import android.view.ViewGroup;",
        "",
        "public final class %s {" % name,
        "    private final %s rootView;" % root_type,
    ]
    for ftype, fname, _, _ in fields:
        lines.append("    public final %s %s;" % (ftype, fname))
    args = ", ".join(["%s rootView" % root_type] + ["%s %s" % (t, f) for t, f, _, _ in fields])
    lines.append("")
    lines.append("    private %s(%s) {" % (name, args))
    lines.append("        this.rootView = rootView;")
    for _, fname, _, _ in fields:
        lines.append("        this.%s = %s;" % (fname, fname))
    lines += [
        "    }",
        "",
        "    public %s getRoot() {" % root_type,
        "        return rootView;",
        "    }",
        "",
        "    public static %s inflate(LayoutInflater inflater) {" % name,
        "        return inflate(inflater, null, false);",
        "    }",
        "",
        "    public static %s inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {" % name,
        "        View root = inflater.inflate(com.ixlero.minionfy.R.layout.%s, parent, false);" % layout,
        "        if (attachToParent) {",
        "            parent.addView(root);",
        "        }",
        "        return bind(root);",
        "    }",
        "",
        "    public static %s bind(View rootView) {" % name,
    ]
    values = []
    for ftype, fname, view_id, include in fields:
        if view_id == root_id and not include:
            values.append("(%s) rootView" % root_type)
            continue
        lines.append("        View %sView = rootView.findViewById(com.ixlero.minionfy.R.id.%s);" % (fname, view_id))
        lines.append("        if (%sView == null) {" % fname)
        lines.append("            throw new NullPointerException(\"Missing required view with ID: \" + rootView.getResources().getResourceName(com.ixlero.minionfy.R.id.%s));" % view_id)
        lines.append("        }")
        values.append("%s.bind(%sView)" % (ftype, fname) if include else "(%s) %sView" % (ftype, fname))
    lines.append("        return new %s(%s);" % (name, ", ".join(["(%s) rootView" % root_type] + values)))
    lines += ["    }", "}", ""]
    out = os.path.join(GEN, *package.split("."), "databinding", name + ".java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w", encoding="utf-8") as f:
        f.write("\n".join(lines))


def generate_bindings():
    for path in sorted(glob.glob(os.path.join(MAIN, "res", "layout", "*.xml"))):
        layout = os.path.splitext(os.path.basename(path))[0]
        root = ET.parse(path).getroot()
        if root.tag == "merge":
            continue
        for package in BINDING_PACKAGES:
            write_binding(package, layout, root)


def write_test_config():
    out = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_merged_assets=%s\n" % os.path.join(MAIN, "assets"))
        f.write("android_custom_package=com.ixlero.minionfy\n")


if __name__ == "__main__":
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    aars = unpack_aars()
    unpack_classes(aars)
    run_aapt(*copy_library_res(aars))
    generate_bindings()
    write_test_config()
