#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, run in generate-sources.

1. Unpacks the classes of every AAR that maven-dependency-plugin copied to target/aars into
   target/classes (test AARs into target/test-classes).
2. Copies each AAR's res/ and rewrites the AAPT2-only syntax that Debian's aapt (v1) rejects.
3. Builds a stub 'android' package holding the public framework resources of android-all that
   the API 29 framework-res.apk lacks, each pinned to its real id.
4. Runs aapt over the app's and the libraries' resources: R.java of the app, resources.ap_, R.txt.
5. Writes each library's R.java from its own R.txt with the app's final ids.
6. Writes Robolectric's test_config.properties.
Usage: prepare.py TARGET_DIR ANDROID_ALL_JAR
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_GROUPS = ("androidx.test",)
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1])
ANDROID_ALL = sys.argv[2]
PACKAGE = "hu.pelviza.online.v4"
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src/main/res")
ASSETS = os.path.join(ROOT, "src/main/assets")

AARS = os.path.join(TARGET, "aars")
LIB_RES = os.path.join(TARGET, "aar-res")
GEN = os.path.join(TARGET, "generated-sources/r")


def run(*cmd, **kw):
    r = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))
    return r.stdout


def unpack_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for n in jar.namelist():
            if n.endswith("/") or (n.startswith("META-INF/") and not n.endswith(".kotlin_module")):
                continue
            jar.extract(n, dest)


def normalize(src, dest):
    """Copies one res/ folder, rewriting what aapt v1 can't read."""
    macros = {}
    for dirpath, _, names in os.walk(src):
        for n in names:
            if n.endswith(".xml"):
                text = open(os.path.join(dirpath, n), encoding="utf-8").read()
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
                    macros[m.group(1)] = m.group(2).strip()
    for dirpath, _, names in os.walk(src):
        rel = os.path.relpath(dirpath, src)
        values = os.path.basename(dirpath).startswith("values")
        os.makedirs(os.path.join(dest, rel), exist_ok=True)
        for n in names:
            s, d = os.path.join(dirpath, n), os.path.join(dest, rel, n)
            if not n.endswith(".xml"):
                shutil.copyfile(s, d)
                continue
            text = open(s, encoding="utf-8").read()
            text = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', "", text, flags=re.S)
            text = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], text)
            if values:
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
                text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
                text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                              r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
            else:
                text = re.sub(r'"@id/', '"@+id/', text)
            open(d, "w", encoding="utf-8").write(text)


def unpack_aars():
    """Returns [(name, package, res dir or None, R.txt path or None)] of every AAR."""
    libs = []
    stamp_dir = os.path.join(TARGET, "aar-stamps")
    os.makedirs(stamp_dir, exist_ok=True)
    for aar in sorted(os.listdir(AARS)):
        if not aar.endswith(".aar"):
            continue
        name = aar[:-4]
        test = aar.startswith(TEST_GROUPS)
        path = os.path.join(AARS, aar)
        with zipfile.ZipFile(path) as z:
            manifest = z.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            rtxt = os.path.join(stamp_dir, name + ".R.txt")
            res = os.path.join(LIB_RES, name)
            stamp = os.path.join(stamp_dir, name)
            if not os.path.exists(stamp):
                classes = os.path.join(TARGET, "test-classes" if test else "classes")
                for n in z.namelist():
                    if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                        unpack_jar(z.read(n), classes)
                shutil.rmtree(res, ignore_errors=True)
                raw = os.path.join(TARGET, "aar-raw", name)
                shutil.rmtree(raw, ignore_errors=True)
                for n in z.namelist():
                    if n.startswith("res/") and not n.endswith("/"):
                        z.extract(n, raw)
                if os.path.isdir(os.path.join(raw, "res")):
                    normalize(os.path.join(raw, "res"), res)
                open(rtxt, "wb").write(z.read("R.txt") if "R.txt" in z.namelist() else b"")
                open(stamp, "w").write("")
        if not test:
            libs.append((name, package, res if os.path.isdir(res) else None, rtxt))
    return libs


def android_stub():
    """The public resources of android-all that framework-res.apk (API 29) lacks, pinned to their ids."""
    apk = os.path.join(TARGET, "android-stub.apk")
    if os.path.exists(apk):
        return apk
    have = set()
    for line in run("aapt", "dump", "resources", FRAMEWORK).splitlines():
        m = re.search(r"spec resource 0x([0-9a-f]+) android:\^?(\w+?)(?:-private)?/([\w.]+)", line)
        if m:
            have.add((m.group(2), m.group(3).replace(".", "_")))
    stub = os.path.join(TARGET, "android-stub")
    shutil.rmtree(stub, ignore_errors=True)
    os.makedirs(os.path.join(stub, "res/values"))
    values, public = [], []
    plain = {"attr": '<attr name="%s"/>', "color": '<color name="%s">#ff000000</color>',
             "dimen": '<dimen name="%s">0dp</dimen>', "string": '<string name="%s"></string>',
             "id": '<item type="id" name="%s"/>', "integer": '<integer name="%s">0</integer>',
             "bool": '<bool name="%s">false</bool>', "drawable": '<drawable name="%s">#00000000</drawable>',
             "style": '<style name="%s"/>'}
    for kind in plain:
        try:
            out = run("javap", "-constants", "-cp", ANDROID_ALL, "android.R$" + kind)
        except SystemExit:
            continue
        for m in re.finditer(r"public static final int (\w+) = (-?\d+);", out):
            name, rid = m.group(1), int(m.group(2)) & 0xffffffff
            if (kind, name) in have or "_" in name and kind == "style":
                continue
            values.append(plain[kind] % name)
            public.append('<public type="%s" name="%s" id="0x%08x"/>' % (kind, name, rid))
    with open(os.path.join(stub, "res/values/values.xml"), "w") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(values))
    with open(os.path.join(stub, "res/values/public.xml"), "w") as f:
        f.write("<resources>\n%s\n</resources>\n" % "\n".join(public))
    with open(os.path.join(stub, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
    run("aapt", "package", "-f", "-x", "-M", os.path.join(stub, "AndroidManifest.xml"),
        "-S", os.path.join(stub, "res"), "-I", FRAMEWORK, "-F", apk)
    return apk


def read_rtxt(path):
    """{(type, name): (java type, value)} of an R.txt."""
    out = {}
    for line in open(path, encoding="utf-8"):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3])
    return out


def write_r(package, entries, final):
    types = {}
    for (kind, name), (jtype, value) in sorted(entries.items()):
        types.setdefault(kind, []).append((jtype, name, value))
    d = os.path.join(GEN, package.replace(".", "/"))
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for kind, fields in types.items():
            f.write("  public static final class %s {\n" % kind)
            for jtype, name, value in fields:
                if jtype == "int[]":
                    value = "{" + value.strip("{} ") + "}"
                f.write("    public static %s%s %s = %s;\n" % ("final " if final else "", jtype, name, value))
            f.write("  }\n")
        f.write("}\n")


def main():
    shutil.rmtree(os.path.join(TARGET, "src-main"), ignore_errors=True)
    libs = unpack_aars()
    stub = android_stub()
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    symbols = os.path.join(TARGET, "r-txt")
    os.makedirs(symbols, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-S", APP_RES]
    for _, _, res, _ in libs:
        if res:
            cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "-I", stub, "-J", GEN, "--output-text-symbols", symbols,
            "--extra-packages", "app", "-F", os.path.join(TARGET, "resources.ap_")]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    run(*cmd)
    app = read_rtxt(os.path.join(symbols, "R.txt"))
    per_package = {}
    for _, package, _, rtxt in libs:
        if package in (PACKAGE, "app"):
            continue
        for key in read_rtxt(rtxt):
            if key in app:
                per_package.setdefault(package, {})[key] = app[key]
    for package, entries in per_package.items():
        write_r(package, entries, True)
    config = os.path.join(TARGET, "test-classes/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % os.path.join(TARGET, "resources.ap_"))
        f.write("android_merged_assets=%s\n" % ASSETS)
        f.write("android_custom_package=%s\n" % PACKAGE)


main()
