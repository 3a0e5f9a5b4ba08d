#!/usr/bin/env python3
"""androidx.core >= 1.7 declares <attr name="android:lStar"/> (API 31) in its ColorStateListItem styleable.
Debian's aapt (v1, framework-res of API 29) doesn't know it, so the build drops that attr before aapt
runs and this script puts it back into every generated R.java: android.R.attr.lStar (from android-all)
enters the ColorStateListItem array after the other android: attrs, with the index field
ColorStateListItem_android_lStar that androidx.core's ColorStateListInflaterCompat reads."""
import os, re, sys

def patch(text):
    m = re.search(r'(public static final int\[\] ColorStateListItem = \{)([^}]*)\}', text)
    if not m or 'android.R.attr.lStar' in m.group(2):
        return text
    ids = [x.strip() for x in m.group(2).split(',') if x.strip()]
    at = sum(1 for x in ids if x.lower().startswith('0x0101'))
    ids.insert(at, 'android.R.attr.lStar')
    text = text[:m.start()] + m.group(1) + ' ' + ', '.join(ids) + ' }' + text[m.end():]
    def shift(f):
        n = int(f.group(2))
        return f.group(1) + str(n + 1 if n >= at else n) + ';'
    text = re.sub(r'(public static final int ColorStateListItem_\w+ = )(\d+);', shift, text)
    return text.replace('public static final int ColorStateListItem_android_color',
                        'public static final int ColorStateListItem_android_lStar = %d;\n        '
                        'public static final int ColorStateListItem_android_color' % at, 1)

for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        if f == 'R.java':
            p = os.path.join(root, f)
            t = open(p, encoding='utf-8').read()
            n = patch(t)
            if n != t:
                open(p, 'w', encoding='utf-8').write(n)
