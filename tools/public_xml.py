#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource that res/ defines keeps the id that the
committed R files recorded (MobileKTV/R.java first, then common/R.java, then intonation/R.java; where two
names share one recorded id, the first keeps it). The build runs it before aapt."""
import os, re, sys
from xml.etree import ElementTree as ET

root = sys.argv[1] if len(sys.argv) > 1 else '.'
res = os.path.join(root, 'src/main/res')
java = os.path.join(root, 'src/main/java/com/cynonex')
R_FILES = ['MobileKTV/R.java', 'common/R.java', 'MobileKTV/intonation/R.java']
VALUE_TYPES = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
               'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'integer': 'integer',
               'bool': 'bool', 'plurals': 'plurals', 'drawable': 'drawable'}


declared = set()


def defined():
    found = set()
    for d in sorted(os.listdir(res)):
        kind = d.split('-')[0]
        for f in sorted(os.listdir(os.path.join(res, d))):
            path = os.path.join(res, d, f)
            if kind != 'values':
                found.add((kind, f.split('.')[0]))
                if f.endswith('.xml'):
                    for m in re.finditer(r'@\+id/(\w+)', open(path, encoding='utf-8').read()):
                        found.add(('id', m.group(1)))
                continue
            if f == 'public.xml':
                continue
            for e in ET.parse(path).getroot():
                name = e.get('name')
                if e.tag == 'item' and e.get('type'):
                    found.add((e.get('type'), name))
                    declared.add((e.get('type'), name))
                elif e.tag == 'declare-styleable':
                    for a in e.findall('attr'):
                        found.add(('attr', a.get('name')))
                elif e.tag in VALUE_TYPES:
                    found.add((VALUE_TYPES[e.tag], name))
    return {(t, n.replace('.', '_')): (t, n) for t, n in found if n and ':' not in n}


def recorded():
    ids, taken = {}, set()
    for rf in R_FILES:
        kind = None
        for line in open(os.path.join(java, rf), encoding='utf-8'):
            m = re.search(r'class (\w+) \{', line)
            if m:
                kind = m.group(1)
            m = re.search(r'int (\w+)\s*=\s*(0x7f[0-9a-fA-F]{6})', line)
            if m and kind != 'styleable':
                key, value = (kind, m.group(1)), int(m.group(2), 16)
                if key not in ids and value not in taken:
                    ids[key] = value
                    taken.add(value)
    return ids


def main():
    names, ids = defined(), recorded()
    lines = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Written by tools/public_xml.py during the build. -->',
             '<resources>']
    for key in sorted(k for k in ids if k in names):
        if key[0] == 'id' and key not in declared:
            # aapt takes a public id only when a values file declares it, not from "@+id/" alone
            lines.append('    <item type="id" name="%s" />' % key[1])
        lines.append('    <public type="%s" name="%s" id="0x%08x" />' % (names[key][0], names[key][1], ids[key]))
    lines.append('</resources>')
    os.makedirs(os.path.join(res, 'values'), exist_ok=True)
    with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as out:
        out.write('\n'.join(lines) + '\n')


if __name__ == '__main__':
    main()
